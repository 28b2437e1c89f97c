/*
 * Shows the saved User accounts in a drop-down popup and passes taps on its rows back to the
 * caller. A UserListAdapter gets the caller's select, add and delete callbacks, and the select and
 * add callbacks also close the popup afterwards. Callers fill the list through submitList and open
 * the popup under an anchor view with show.
 */
package com.fenmetix.opensdk.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.opensdk.quicklogin.R

class AccountHistoryWindow(
    contentView: View?,
    width: Int,
    height: Int,
    focus: Boolean,
    userViewHolderClick: (String) -> Unit,
    addUserViewHolderClick: () -> Unit,
    delUserViewHolderClick: (String) -> Unit
) : PopupWindow(contentView, width, height, focus) {

    // Selecting or adding an account also closes the popup
    private val adapter = UserListAdapter(
        {
            userViewHolderClick(it)
            dismiss()
        },
        {
            addUserViewHolderClick()
            dismiss()
        },
        delUserViewHolderClick
    )

    /**
     * The adapter and a vertical LinearLayoutManager are attached to the account_list RecyclerView
     * in contentView, and if contentView is null or has no such list, nothing is attached.
     */
    init {
        contentView?.findViewById<RecyclerView>(R.id.account_list)?.let {
            it.adapter = adapter
        }
        val layoutManager =
            LinearLayoutManager(contentView?.context)
        layoutManager.isSmoothScrollbarEnabled = true
        contentView?.findViewById<RecyclerView>(R.id.account_list)?.let {
            it.layoutManager = layoutManager
        }
        contentView?.let {
            contentView.findViewById<RecyclerView>(R.id.account_list)?.let {
                it.adapter = adapter
            }
        }
        this.isTouchable = true
        this.isFocusable = true
        this.setBackgroundDrawable(ColorDrawable(0x033FF000))
    }

    fun submitList(list: List<User>) {
        this.adapter.submitList(list)
    }

    /**
     * When v is null nothing happens, including the callback, so callback runs only after the
     * popup has been anchored below v.
     */
    fun show(v: View?, callback: () -> Unit) {
        v?.let {
            // A measure spec of 0 means UNSPECIFIED with size 0, so the content is measured at its
            // own wanted size before the popup is placed.
            contentView.measure(0, 0)
            showAsDropDown(v)
            callback()
        }
    }
}
