package com.fenmetix.libopensdk.service.login.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.fenmetix.libopensdk.base.BaseDialogFragment
import com.fenmetix.libopensdk.base.FullscreenActivity
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.base.WebViewFragment
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.LoginActivityDestroyEvent
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.event.RouteEvent
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.isdk.IFragmentResult
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.opensdk.ui.OtherLoginFragment
import com.fenmetix.opensdk.ui.QuickLoginFragment
import com.fenmetix.opensdk.ui.SuperQuickLoginFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The login page host, started for result by OpenSDKLogin. Shows the start page (super quick login with a
 * stored account in super-login mode, the quick page with stored accounts, the guest page on a first login
 * with auto guest, else the sign-in list; switchAccount skips the automatic ones), the pages asked for on
 * the bus, and finishes with LOGIN_SUCCESS and the account, or LOGIN_CANCEL on back from the first page and
 * on close.
 */
class MainLoginActivity : FullscreenActivity(), FragmentBridge {

    private val userViewModel: UserViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opensdk_login_activity)
        // finishing without a login or cancel (a failed automatic guest login) is a failure
        setResult(ResultCode.LOGIN_FAIL.code)
        BusProvider.getInstance().register(this)
        if (savedInstanceState != null) return // the pages come back by themselves
        val switchAccount = intent.getStringExtra(DataKeys.Common.SWITCH_ACCOUNT).toBoolean()
        GlobalScope.launch(Dispatchers.Main) {
            val users = userViewModel.queryAll()
            when {
                users.isNotEmpty() && !switchAccount && InitConfigRepository.getSuperLoginMode() ->
                    show(SuperQuickLoginFragment::class.java, emptyMap())
                users.isNotEmpty() -> show(QuickLoginFragment::class.java, emptyMap())
                !switchAccount && InitConfigRepository.isFirstLoginAutoGuest() == "true"
                        && SignInRepository.findById(UIPageType.GUEST) != null ->
                    Navigator.buildEvent().pageId(UIPageType.GUEST).context(this@MainLoginActivity)
                        .withStr(DataKeys.Common.SUPER_LOGIN, "true").broadcast()
                else -> show(OtherLoginFragment::class.java, emptyMap())
            }
        }
    }

    @Subscribe
    fun route(event: RouteEvent) {
        show(event.fragment, event.strMap, event.objMap)
    }

    @Subscribe
    fun navigate(event: NavigatorEvent) {
        val contract = InitConfigRepository.getContractConfig()
        when (event.pageId) {
            UIPageType.ALL -> show(OtherLoginFragment::class.java, event.strMap)
            UIPageType.QUICK -> show(QuickLoginFragment::class.java, event.strMap)
            UIPageType.GAME_CONTRACT -> show(WebViewFragment::class.java, mapOf(WebViewFragment.URL to (contract?.contractUrl ?: "")))
            UIPageType.GAME_PRIVACY -> show(WebViewFragment::class.java, mapOf(WebViewFragment.URL to (contract?.privacyUrl ?: "")))
            else -> {}
        }
    }

    @Subscribe
    fun api(event: ApiEvent) {
        if (event.apiId == ApiType.DEFAULT_LOGIN) {
            show(OtherLoginFragment::class.java, emptyMap(), replace = true)
        }
    }

    /**
     * Shows the page on top of the current one (back returns to it); a page already open is brought back
     * by closing the pages above it. The automatic super quick login page is replaced, not kept, and so is
     * the page under the sign-in list that DEFAULT_LOGIN asks for when no stored account is left (replace).
     */
    private fun show(page: Class<out Fragment>, strMap: Map<String, String>, objMap: Map<String, Any?> = emptyMap(), replace: Boolean = false) {
        val fm = supportFragmentManager
        val tag = page.name
        val open = fm.findFragmentByTag(tag)
        if (open != null) {
            val inStack = (0 until fm.backStackEntryCount).any { fm.getBackStackEntryAt(it).name == tag }
            fm.popBackStackImmediate(if (inStack) tag else null, if (inStack) 0 else FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (open as? IFragmentResult)?.withStrMap(strMap)
            return
        }
        val fragment = page.newInstance()
        fragment.arguments = Bundle().apply { strMap.forEach { (k, v) -> putString(k, v) } }
        (fragment as? IFragmentResult)?.apply {
            withObjMap(HashMap(objMap))
            withStrMap(HashMap(strMap))
        }
        val transaction = fm.beginTransaction()
        val top = fm.findFragmentById(R.id.login_container)
        if (top is SuperQuickLoginFragment || replace && top != null) {
            transaction.remove(top)
        } else if (top != null) {
            transaction.hide(top).addToBackStack(tag)
        }
        transaction.add(R.id.login_container, fragment, tag).commit()
    }

    override fun setCurrentFragment(fragment: Fragment) {
        // a page shown again is no longer waiting for the sign-in it started
        (fragment as? BaseDialogFragment)?.hideProgress()
    }

    // The page callbacks may come from any thread (network answers, the web page's JavaScript): the host
    // acts on the UI thread.
    override fun onLoginWaiting(text: String?) = runOnUiThread {
        showToast(getString(R.string.opensdk_login_waiting, text))
    }

    override fun onLoginSuccess(response: UserResponse) = runOnUiThread {
        val openInfo = response.user?.openInfo
        val name = response.user?.extra?.nickname ?: response.user?.userInfo?.email ?: openInfo?.openId
        userViewModel.insert(User(openInfo?.openId ?: "", response.user?.userInfo?.userId ?: "", openInfo?.token ?: "",
            name ?: "", response.pageId, System.currentTimeMillis()))
        setResult(ResultCode.LOGIN_SUCCESS.code, Intent()
            .putExtra("open_id", openInfo?.openId)
            .putExtra("token", openInfo?.token)
            .putExtra("oauth_type", response.pageId?.authType)
            .putExtra("bind_accounts", response.bindAccounts))
        finish()
    }

    override fun onLoginFail(error: ApiError) = runOnUiThread {
        showToast(error.errorMsg)
        onLoginCancel()
    }

    override fun onLoginCancel() = runOnUiThread {
        (supportFragmentManager.findFragmentById(R.id.login_container) as? BaseDialogFragment)?.hideProgress()
    }

    override fun onBack() = runOnUiThread {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            onClose()
        }
    }

    override fun onClose() = runOnUiThread {
        setResult(ResultCode.LOGIN_CANCEL.code)
        finish()
    }

    override fun onBackPressed() {
        onBack()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val event = LoginActivityResultEvent(requestCode, resultCode, data)
        event.context = this
        BusProvider.getInstance().post(event)
    }

    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
        BusProvider.getInstance().post(LoginActivityDestroyEvent())
        super.onDestroy()
    }
}
