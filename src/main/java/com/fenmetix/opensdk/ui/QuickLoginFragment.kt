/*
 * Shows the stored accounts for a one-tap login: the first account's name on the page, and all of
 * them in a popup history list. The login button and each history row go through login, which
 * records the account and hands it to the presenter. refresh reloads the list at start and after
 * every delete; an empty list closes the popup and broadcasts the default-login API event. A login
 * failure whose message equals the token-expired code deletes the account last tried and refreshes
 * again.
 */
package com.fenmetix.opensdk.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ServerError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.BaseDialogFragment
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.opensdk.presenter.QuickLoginPresenter
import com.fenmetix.opensdk.presenter.impl.QuickLoginPresenterImpl
import com.fenmetix.opensdk.quicklogin.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The quick login page (QUICK): the last account with "enter the game"; tapping it opens the account
 * history, where a row logs in with that account, the last row opens the sign-in list and the delete
 * icon removes the account. With no account left the default login page follows.
 */
class QuickLoginFragment : BaseDialogFragment() {

    /**
     * NewInstanceFactory builds the view model through its no-argument constructor.
     */
    private val userViewModel: UserViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }
    private var presenter: QuickLoginPresenter? = null
    /**
     * Only refresh fills this list; until its first query finishes, the login button passes null
     * and history rows find no account.
     */
    private var users: List<User> = emptyList()
    /**
     * Kept so onLoginFail knows which account to delete.
     */
    private var user: User? = null
    private var accountName: TextView? = null
    private var historyWindow: AccountHistoryWindow? = null

    override fun setRootLayoutId(): Int {
        return R.layout.opensdk_quick_login_fragment
    }

    override fun initView(rootView: View) {
        presenter = QuickLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this)
        rootView.findViewById<View>(R.id.close).setOnClickListener { onClose() }
        // The three callbacks are, in order: a row's openId to log in with the matching account
        // from users, a navigation to the ALL page with its back button enabled, and an openId to
        // delete.
        historyWindow = AccountHistoryWindow(
            layoutInflater.inflate(R.layout.opensdk_account_history, null),
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true,
            { openId -> login(users.firstOrNull { it.openId == openId }) },
            { Navigator.buildEvent().pageId(UIPageType.ALL).withStr(DataKeys.UI.BACK_BUTTON, "true").broadcast() },
            { openId -> delete(openId) })
        accountName = rootView.findViewById(R.id.account_name)
        accountName?.setOnClickListener { historyWindow?.show(it) {} }
        // The first of users is the account whose name refresh puts into accountName.
        rootView.findViewById<View>(R.id.login).setOnClickListener { login(users.firstOrNull()) }
        refresh()
    }

    private fun login(user: User?) {
        this.user = user
        // Without an attached activity nothing is sent, though the account is still recorded.
        activity?.let { presenter?.login(it, user) }
    }

    private fun delete(openId: String) {
        userViewModel.delete(openId)
        refresh()
    }

    private fun refresh() {
        GlobalScope.launch(Dispatchers.Main) {
            users = userViewModel.queryAll()
            if (users.isEmpty()) {
                historyWindow?.dismiss()
                Broadcast.buildEvent().apiId(ApiType.DEFAULT_LOGIN).broadcast()
            } else {
                accountName?.text = users[0].name
                historyWindow?.submitList(users)
            }
        }
    }

    override fun onLoginFail(error: ApiError) {
        super.onLoginFail(error)
        // 令牌失效：删除该账号
        if (ServerError.TOKEN_EXPIRED.errorCodeString == error.errorMsg) {
            delete(user?.openId ?: "")
        }
    }
}
