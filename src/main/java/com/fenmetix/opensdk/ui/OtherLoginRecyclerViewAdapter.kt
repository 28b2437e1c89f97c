/*
 * Lists sign-in options in a RecyclerView. Each row is inflated from one item layout and styled
 * from its SignInInfo's resource ids. A click passes the row's current position to the given
 * lambda.
 */
package com.fenmetix.opensdk.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.opensdk.otherlogin.R

/**
 * One button per sign-in type (its icon, name, background and name colour); a click reports the position.
 */
class OtherLoginRecyclerViewAdapter(
    private val context: Context?,
    private val data: MutableList<SignInInfo>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<OtherLoginRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.sign_in_icon)
        val name: TextView = itemView.findViewById(R.id.sign_in_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // A null context falls back to the parent's context for inflation.
        val holder = ViewHolder(LayoutInflater.from(context ?: parent.context)
            .inflate(R.layout.opensdk_other_login_item, parent, false))
        // The listener is set once per holder and reads the position at click time, so a moved row
        // reports where it is now. During layout changes that position can be NO_POSITION, which
        // is -1.
        holder.itemView.setOnClickListener { onItemClick(holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = data[position]
        holder.itemView.setBackgroundResource(info.background)
        holder.icon.setImageResource(info.icon)
        holder.name.setText(info.name)
        // nameTextColor is a colour resource id, resolved against the item's context.
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.context, info.nameTextColor))
    }

    override fun getItemCount(): Int = data.size
}
