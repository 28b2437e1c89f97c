/*
 * Holds one payment cell. It shows a drawable resource as the icon and stores the cell position as
 * the icon's tag, which the click listener on the pay_item container reads back and passes to the
 * callback.
 */
package com.fenmetix.libopensdk.service.pay.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmetix.libopensdk.util.AndroidUtil;

public class PayViewHolder extends RecyclerView.ViewHolder {

    private final ImageView payIcon;

    public PayViewHolder(Activity activity, View item, PayRecyclerViewAdapter.Callback callback) {
        super(item);
        this.payIcon = item.findViewById(AndroidUtil.getIdentifier(activity, "pay_icon"));

        RelativeLayout payItem = item.findViewById(AndroidUtil.getIdentifier(activity, "pay_item"));
        // 点击时通过图标上的 tag 取出条目下标
        payItem.setOnClickListener((view) -> callback.onClick((int) payIcon.getTag()));
    }

    public void setPayTypeIcon(int drawable) {
        this.payIcon.setImageDrawable(this.payIcon.getContext().getDrawable(drawable));
    }

    public void setIndex(int index){
        // Set on each bind, so a recycled holder reports its new position when tapped.
        this.payIcon.setTag(index);
    }

}
