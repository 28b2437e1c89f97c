/*
 * Feeds payment method icons to a RecyclerView. The icons come from the UI-type list when it is
 * non-null and non-empty, and from the plain pay-type list otherwise. Each bound holder gets its
 * icon and its position as an index, and the shared Callback later receives that index when the
 * cell is tapped.
 */
package com.fenmetix.libopensdk.service.pay.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmetix.libopensdk.model.PayTypeInfo;
import com.fenmetix.libopensdk.model.PayUITypeInfo;
import com.fenmetix.libopensdk.util.ResourceUtil;

import java.util.List;

public class PayRecyclerViewAdapter extends RecyclerView.Adapter<PayViewHolder> {

    private List<PayTypeInfo> mData;
    private List<PayUITypeInfo> mDataUI;
    private Callback callback;
    private Activity context;

    public PayRecyclerViewAdapter(Activity context, List<PayTypeInfo> data, List<PayUITypeInfo> dataUI,Callback callback) {
        mData = data;
        mDataUI = dataUI;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // This method and onBindViewHolder must pick the same list, or positions would point into
        // the wrong one; mData must be non-null whenever the UI list is empty.
        return  mDataUI != null && mDataUI.size() >0 ? mDataUI.size():mData.size();
    }

    @NonNull
    @Override
    public PayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A layout id of 0 means the custom item layout is absent, so the default one is used.
        String layoutName =  ResourceUtil.getLayoutIdentifier(context, "opensdk_pay_item_custom") == 0 ?
                "opensdk_pay_item" :
                "opensdk_pay_item_custom";

        int layoutId = ResourceUtil.getLayoutIdentifier(context, layoutName);
        //LayoutInflater.from获取LayoutInflater对象，然后调用inflate方法加载布局文件并返回相应的View对象
        View view = LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false);
        return new PayViewHolder(context, view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull PayViewHolder holder, int position) {
        if(mDataUI != null && mDataUI.size() >0) {
            holder.setPayTypeIcon(mDataUI.get(position).getIcon());
            holder.setIndex(position);
        }else {
            holder.setPayTypeIcon(mData.get(position).getIcon());
            holder.setIndex(position);
        }
    }


    public interface Callback {
        void onClick(int i);
    }
}
