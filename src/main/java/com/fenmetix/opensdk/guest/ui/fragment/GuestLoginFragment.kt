/*
 * A screen that starts guest login once its view is set up and again each time it becomes visible.
 * It builds a presenter on the shared thread executor and main thread, reads the temp id from
 * shared preferences, and passes itself as the login view. The isSuperLogin flag comes from the
 * string map and sets both the auto-guest argument and how a failed login leaves the screen.
 */
package com.fenmetix.opensdk.guest.ui.fragment

import android.view.View
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.base.AbstractLoginFragment
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.util.SharedPrefsUtil
import com.fenmetix.opensdk.guest.presenter.GuestLoginPresenter
import com.fenmetix.opensdk.guest.presenter.impl.GuestLoginImpl
import com.fenmetix.opensdk.plugin.guestlogin.R

class GuestLoginFragment : AbstractLoginFragment(),ILoginView {
    private var presenter: GuestLoginPresenter? = null

    private var isSuperLogin = false


    override fun setRootLayoutId(): Int {
        return R.layout.opensdk_guest_login
    }

    override fun initView(rootView: View?) {
        val threadExecutor = ThreadExecutor.getInstance()
        val mainThread = MainThreadImpl.getInstance()
        presenter = GuestLoginImpl(threadExecutor, mainThread)


        // Does nothing while the fragment has no activity.
        activity?.let {context->
            presenter?.let {
                it.login(context,getTempId(),isSuperLogin,PLATFORM_VERSION,this)
            }
        }


    }

    /**
     * Runs the whole login again, including the allow check, every time the fragment is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity?.let {context->
                presenter?.let {
                    it.login(context,getTempId(),isSuperLogin,PLATFORM_VERSION,this)
                }
            }
        }
    }

    private fun getTempId(): String{
        // Yields an empty string when nothing has been saved yet, which is the case before any
        // guest login has succeeded.
        return SharedPrefsUtil.getString(context, GUEST_SP_FILE, TEMP_ID, "")
    }

    override fun onLoginFail(error: ApiError) {
        super.onLoginFail(error)
        // In super login the whole activity closes; otherwise only a back step is taken.
        if (isSuperLogin){
            activity?.finish()
        }else{
            activity?.onBackPressed()
        }

    }

    override fun withStrMap(map: MutableMap<String, String>?) {
        super.withStrMap(map)
        // Any value other than "true" (case ignored), including a missing key or null map, gives
        // false; if the map arrives after initView, the first login runs with false.
        isSuperLogin = map?.get("isSuperLogin").toBoolean()
    }

    companion object {
        const val PLATFORM_VERSION = "1.0"
        /**
         * This file and key are also written by GuestLoginImpl, which stores the returned nickname
         * there.
         */
        const val GUEST_SP_FILE = "guest_user_info"
        const val TEMP_ID = "temp_id"

    }
}
