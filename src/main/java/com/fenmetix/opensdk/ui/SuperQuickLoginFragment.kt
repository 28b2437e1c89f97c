/*
 * Shows a quick-login dialog that, once its view is set up, loads the first stored user and hands
 * it to a login presenter together with the host activity. When login fails, an expired token
 * causes that account to be deleted, and the dialog then fires either a default-login event or a
 * navigation event back to the quick page. The view model and the `user` field are shared between
 * the startup path and the failure path.
 */
package com.fenmetix.opensdk.ui

import android.view.View

import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ServerError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.BaseDialogFragment
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.ApiType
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

class SuperQuickLoginFragment : BaseDialogFragment() {

    /**
     * Scoped to this fragment and built through NewInstanceFactory; the startup query and the
     * failure handling (delete, queryAll) both go through this instance.
     */
    private val userViewModel: UserViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }

    /**
     * Set when the startup query finishes and may stay null; onLoginFail takes its openId to
     * choose the account to delete, falling back to an empty string.
     */
    private var user: User? = null
    private var presenter: QuickLoginPresenter? = null

    override fun setRootLayoutId(): Int {
        return R.layout.opensdk_super_quick_login
    }

    override fun initView(rootView: View) {
        // The fragment passes itself as the third argument alongside the executor and main-thread
        // instances the presenter is built with.
        presenter = QuickLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this)
        // Login is attempted only after the query returns, and only while the fragment still has
        // an activity; otherwise nothing is started. A null user is still passed on.
        GlobalScope.launch(Dispatchers.Main) {
            user = userViewModel.queryFirstUser()
            activity?.let {
                presenter?.login(it, user)
            }
        }
    }

    override fun onLoginFail(error: ApiError) {
        // Token expiry is detected by comparing the error message text with the expired-token code
        // string.
        if (ServerError.TOKEN_EXPIRED.errorCodeString == error.errorMsg) {
            // 令牌失效：删除该账号，无剩余账号时走默认登录，否则回到快速登录页
            userViewModel.delete(user?.openId ?: "")
            GlobalScope.launch(Dispatchers.Main) {
                val userList = userViewModel.queryAll()
                // Base failure handling runs inside the coroutine after the list is read, so it
                // precedes the navigation event.
                super.onLoginFail(error)
                // Both a null and an empty list count as no accounts left.
                if (userList.isNullOrEmpty()) {
                    Broadcast.buildEvent().apiId(ApiType.DEFAULT_LOGIN).broadcast()
                } else {
                    Navigator.buildEvent().pageId(UIPageType.QUICK).broadcast()
                }
            }
        } else {
            // Every other error goes straight back to the quick login page.
            super.onLoginFail(error)
            Navigator.buildEvent().pageId(UIPageType.QUICK).broadcast()
        }
    }

    private fun tokenExpired(){
        userViewModel.delete(user?.openId ?: "")
        Navigator.buildEvent().pageId(UIPageType.GUEST).withStr("isSuperLogin", "true").broadcast()
    }

}
