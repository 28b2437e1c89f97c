/*
 * Lists saved accounts in a RecyclerView and appends one extra row for adding an account.
 * ListAdapter diffs updates, matching rows by openId. Each account row stores its openId in view
 * tags during bind, and the click listeners fitted once in create read those tags to call the
 * select or delete callback. The footer row only calls the add callback.
 */
package com.fenmetix.opensdk.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.opensdk.quicklogin.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The select and delete callbacks receive the clicked account's openId; the add callback takes no
 * argument.
 */
class UserListAdapter(
    private val userViewHolderClick: (String) -> Unit,
    private val addUserViewHolderClick: () -> Unit,
    private val delUserViewHolderClick: (String) -> Unit
) : ListAdapter<User, RecyclerView.ViewHolder>(UsersComparator()) {

    companion object {
        /**
         * TYPE_ITEM marks account rows and TYPE_FOOTER marks the trailing add row.
         */
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val userIdContainer: LinearLayout = itemView.findViewById(R.id.account_container)
        private val userIdView: TextView = itemView.findViewById(R.id.account_id)
        private val userIcon: ImageView = itemView.findViewById(R.id.account_type)
        private val delIcon: ImageView = itemView.findViewById(R.id.del_account)
        private val timeView: TextView = itemView.findViewById(R.id.timestamp)

        fun bind(user: User) {
            // Tags are rewritten on every bind because holders are recycled, so a click always
            // reports the openId of the account currently shown.
            userIdContainer.tag = user.openId
            userIdView.text = user.name
            delIcon.tag = user.openId
            // Date(long) treats user.time as epoch milliseconds; only month and day are shown, so
            // a login on 5 March displays "03-05" whatever the year.
            val format = SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date(user.time))
            timeView.text = itemView.context.getString(R.string.opensdk_account_last_login_time, format)
            // The account's pageId is looked up in the sign-in repository to choose the row's type
            // icon.
            val info = SignInRepository.findById(user.pageId)
            // The icon is cleared when the page id resolves to no entry with a quick icon.
            userIcon.setImageDrawable(info?.quickIcon?.let {
                itemView.context.getDrawable(it)
            })
        }

        companion object {
            /**
             * Listeners are attached once per holder here rather than in bind, and they stay valid
             * across rebinds because they read the tags at click time.
             */
            fun create(
                parent: ViewGroup,
                onClick: (String) -> Unit,
                onDel: (String) -> Unit
            ): UserViewHolder {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.opensdk_account_item, parent, false)
                val userViewHolder = UserViewHolder(view)
                userViewHolder.userIdContainer.setOnClickListener {
                    onClick(it.tag as String)
                }
                userViewHolder.delIcon.setOnClickListener {
                    onDel(it.tag as String)
                }
                return userViewHolder
            }
        }
    }

    /**
     * Has no bind method because the row shows no per-item data.
     */
    class AddUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val addUserView: LinearLayout = itemView.findViewById(R.id.add_account)

        companion object {
            fun create(parent: ViewGroup, callback: () -> Unit): AddUserViewHolder {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.opensdk_add_new_account_item, parent, false)
                val addUserViewHolder = AddUserViewHolder(view)
                addUserViewHolder.addUserView.setOnClickListener {
                    callback()
                }
                return addUserViewHolder
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits one past the last account; with three accounts, positions 0–2 are
        // accounts and position 3 is the footer.
        return if (position == currentList.size) {
            TYPE_FOOTER
        } else {
            TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TYPE_ITEM builds the footer.
        return if (viewType == TYPE_ITEM) {
            UserViewHolder.create(parent, userViewHolderClick, delUserViewHolderClick)
        } else {
            AddUserViewHolder.create(parent, addUserViewHolderClick)
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is the footer, so an empty list still shows the add row.
        return currentList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer position is skipped because it has nothing to bind.
        if (position < currentList.size) {
            val item: User = getItem(position)
            (holder as UserViewHolder).bind(item)
        }
    }

    class UsersComparator : DiffUtil.ItemCallback<User>() {
        override fun areItemsTheSame(oldItem: User, newItem: User): Boolean {
            // Identity is openId alone, so a renamed account is diffed as a change to the same row
            // rather than a removal plus an insertion.
            return oldItem.openId == newItem.openId
        }

        override fun areContentsTheSame(oldItem: User, newItem: User): Boolean {
            // Content equality relies on User's equals; a change it ignores will not rebind the
            // row.
            return oldItem == newItem
        }
    }
}
