/*
 * Hosts a full-screen web page for the user center and links it to native account, login and
 * binding flows. Startup loads the stored user and role info, then configures the WebView, adds a
 * script bridge and a Chrome client for image uploads, and loads the page URL from the intent.
 * Page-driven actions end the activity with a ResultCode for the caller. Picking an image runs a
 * fixed chain: a permission check, explain and retry dialogs, the system picker, and then
 * onActivityResult answering the WebView callback. Bus registration lets bind events and other
 * activity results reach the presenter and login listeners.
 */
package com.fenmetix.opensdk.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.animation.RotateAnimation
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import com.fenmetix.libopensdk.base.FullscreenActivity
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.TrackEventType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.BindEvent
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.libopensdk.util.OpenSDKUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.library.permission.PermissionHandle
import com.fenmetix.opensdk.presenter.UserCenterPresenterImpl
import com.fenmetix.opensdk.usercenter.R

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Must be started with a URL extra and may carry a GameRoleInfo under "role_info"; the chosen
 * ResultCode is returned via setResult before every finish() except close().
 */
class UserCenterActivity : FullscreenActivity() {
    /**
     * Nulled in onDestroy, so code running after destruction must use safe calls.
     */
    private var webView: WebView? = null
    private var presenter: UserCenterPresenterImpl? = null
    lateinit var animation: RotateAnimation

    /**
     * Before initParams' coroutine runs this is null; afterwards it is the first stored user or a
     * blank User with empty strings, null page type and 0.
     */
    private var user: User? = null
    private var roleInfo: GameRoleInfo? = null

    /**
     * Single-Uri chooser callback; onActivityResult and cancelCallback answer it and then clear
     * it.
     */
    private var mUploadMessage: ValueCallback<Uri?>? = null
    /**
     * Multi-Uri callback from onShowFileChooser; set only just before selectImage launches the
     * picker.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>?>? = null
    private var firstRequestPermission = true

    /**
     * Read once at startup and passed unchanged to every bindAccount call.
     */
    private var bindList: List<SignInInfo> = listOf()

    /**
     * Built from userViewModelFactory(); it backs the stored-user queries, inserts and deletes.
     */
    private val userViewModel : UserViewModel by viewModels { userViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opensdk_user_center)
        initParams()
    }

    /**
     * Dispatchers.Main is not immediate, so the block is posted and the bind list load and bus
     * registration below run before the WebView is set up.
     */
    private fun initParams() {
        lifecycleScope.launch(Dispatchers.Main) {
            user = userViewModel.queryFirstUser()
            // A blank user means later presenter and logout code always gets a non-null user once
            // this block has run.
            if(user == null) {
                user = User("","","","",null,0)
            }
            roleInfo = intent.getParcelableExtra("role_info")
            val url = intent.getStringExtra(URL)
            initWebView(url)
        }
        bindList = SignInRepository.findAll()
        BusProvider.getInstance().register(this)
    }

    override fun onDestroy() {
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        BusProvider.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Needs the URL and the user loaded first; it is only called at the end of initParams'
     * coroutine.
     */
    private fun initWebView(url: String?) {
        this.webView = findViewById<View>(R.id.webview) as WebView
        if(webView == null) {
            finish()
        }
        // The presenter gets the same WebView, which it uses to answer page calls made through
        // initJs and bindAccount.
        presenter = UserCenterPresenterImpl(webView, this)

        val loadingImageView = findViewById<ImageView>(R.id.loading_usercenter)

        val webSettings = webView!!.settings
        // 支持javascript
        webSettings.javaScriptEnabled = true
        // 使用localStorage则必须打开
        webSettings.domStorageEnabled = true
        // Together with clearCache(true) below, this makes every open fetch the page fresh rather
        // than from cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // 支持访问文件
        webSettings.allowFileAccess = true
        // 排版适应屏幕
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        webSettings.setNeedInitialFocus(true)

        webSettings.displayZoomControls = false

        // The bridge is visible to page scripts as "Android" and holds only a weak reference, so
        // it does not keep a destroyed activity alive.
        webView!!.addJavascriptInterface(UserCenterJSHook(WeakReference(this)), "Android")

        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>?>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // From API 23 on, storage or media access is a runtime grant; without it the
                // picker is not opened and the dialog chain in requestPermission starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // android 6.0 以上版本需要申请动态权限
                    return if (checkPermissions()) {
                        mFilePathCallback = filePathCallback
                        selectImage()
                        true
                    } else {
                        requestPermission()
                        false
                    }
                }
                mFilePathCallback = filePathCallback
                selectImage()
                return true
            }

            // Hides the page while a custom view (such as full-screen video) is shown;
            // onHideCustomView makes it visible again.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                webView?.visibility = View.GONE
                super.onShowCustomView(view, callback)
            }


            override fun onHideCustomView() {
                webView?.visibility = View.VISIBLE
                super.onHideCustomView()
            }

        }

        webView!!.webViewClient = UserCenterWebViewClient(loadingImageView, this)
        webView!!.clearCache(true)
        webView!!.loadUrl(url.toString())

    }

    /**
     * Handles three kinds of codes. REQ_CHOOSE (2) answers the WebView file callbacks,
     * REQUEST_PERMISSION (1) from the settings screen is ignored, and every other code is posted
     * on the bus as a LoginActivityResultEvent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQ_CHOOSE) {
                // A cancelled picker returns null data, and cancelCallback then sends an empty
                // answer.
                if (null != data && data.data != null) {
                    if (mUploadMessage != null) {
                        val uri = ImageUtils.getUri(data, this)
                        mUploadMessage!!.onReceiveValue(uri)
                    }
                    if (mFilePathCallback != null) {
                        val uri = ImageUtils.getUri(data, this)
                        mFilePathCallback!!.onReceiveValue(arrayOf(uri))
                    }
                    mUploadMessage = null
                } else {
                    cancelCallback()
                }
            } else {
                if (requestCode != REQUEST_PERMISSION) {
                    LogUtil.d("onActivityResult: " + this.javaClass.simpleName)
                    val loginActivityResultEvent =
                        LoginActivityResultEvent(requestCode, resultCode, data)
                    loginActivityResultEvent.setContext(this)
                    // The event carries this activity as its context so bus subscribers can use it
                    // for the forwarded result.
                    BusProvider.getInstance().post(loginActivityResultEvent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A denial under the first code shows the retry dialog, which asks again under the second
     * code; a second denial points to system settings. A grant only logs here and does not open
     * the picker.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when(requestCode) {
            REQUEST_READ_STORAGE_CODE_FIRST -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("获得权限")
                } else {
                    //用户拒绝
                    firstDeniedTip()
                }
            }
            REQUEST_READ_STORAGE_CODE_SECOND -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("获得权限")
                } else {
                    // 用户还是拒绝 提示用户手动设置权限
                    secondDeniedTip()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun cancelCallback() {
        // 必须给一个 mUploadMessage.onReceiveValue 回应
        mUploadMessage?.onReceiveValue(Uri.EMPTY)
        // The multi-file callback gets an empty array, so the page's file input receives no file.
        mFilePathCallback?.onReceiveValue(arrayOf())
        mUploadMessage = null
    }


    /**
     * The result returns to onActivityResult with REQ_CHOOSE.
     */
    private fun selectImage() {
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(i, REQ_CHOOSE)
    }


    /**
     * 检查权限
     * @return true 成功
     */
    private fun checkPermissions(): Boolean {
        // The permission chosen here must match requestStoragePermission: READ_MEDIA_IMAGES on API
        // 33+ and READ_EXTERNAL_STORAGE below that.
        val state = ContextCompat.checkSelfPermission(this,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
        )
        return state == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 动态请求权限
     */
    private fun requestPermission() {
        // While firstRequestPermission is true, an explanation dialog comes before the system
        // prompt; otherwise the user goes straight to the settings prompt.
        if (needShowTip()) {
            showDialog( //先请求一次权限
                this,
                resources.getString(R.string.opensdk_permission_explain_title),
                resources.getString(R.string.opensdk_read_external_permission_explain),
                resources.getString(R.string.opensdk_permission_ok),
                resources.getString(R.string.opensdk_permission_cancel),
                { dialog, _ ->
                    dialog?.dismiss()
                    //第一次请求权限
                    requestStoragePermission(REQUEST_READ_STORAGE_CODE_FIRST)
                },
                { dialog, _ -> dialog?.dismiss() })
        } else {
            secondDeniedTip()
        }
    }

    /**
     * The code passed in decides which branch of onRequestPermissionsResult handles the answer.
     */
    private fun requestStoragePermission(code: Int) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                }
            ),
            code
        )
    }

    /**
     * 第一次用户拒绝权限提示
     */
    private fun firstDeniedTip() {
        // The format string gets the app name as its only argument.
        showDialog(
            this,
            resources.getString(R.string.opensdk_permission_denied_title),
            String.format(
                resources.getString(R.string.opensdk_read_external_permission_request_again),
                AndroidUtil.getAppName(this)
            ),
            resources.getString(R.string.opensdk_permission_ask_again),
            resources.getString(R.string.opensdk_permission_cancel),
            { dialog, _ ->
                dialog?.dismiss()
                //然后请求权限
                requestStoragePermission(REQUEST_READ_STORAGE_CODE_SECOND)
            },
            { dialog, _ -> dialog?.dismiss() })
    }

    /**
     * 第二次用户拒绝权限提示 提示到设置页自己开启权限
     */
    private fun secondDeniedTip() {
        showDialog(
            this,
            resources.getString(R.string.opensdk_permission_denied_title),
            resources.getString(R.string.opensdk_read_external_permission_setting),
            resources.getString(R.string.opensdk_permission_setting_button),
            resources.getString(R.string.opensdk_permission_cancel),
            { dialog, _ ->
                dialog?.dismiss()
                forwardSetting()
            },
            { dialog, _ -> dialog?.dismiss() })
    }


    /**
     * 是否需要先提示用户再请求权限
     */
    private  fun needShowTip(): Boolean {
        return firstRequestPermission
    }

    private fun forwardSetting() {
        // Settings return under REQUEST_PERMISSION, which onActivityResult skips.
        PermissionHandle.gotoPermissionSettings(this,REQUEST_PERMISSION)
    }

    /**
     * Relays a page request named by method together with the current user and role info; both are
     * null if the page calls this before startup finishes.
     */
    fun initJs(method: String) {
        presenter?.init(method, user, roleInfo)
    }

    fun switchAccount() {
        setResult(ResultCode.NATIVE_SWITCH_ACCOUNT.code)
        finish()
    }

    /**
     * The stored user is deleted by openId and LOGOUT is set only when a user exists; the activity
     * finishes either way.
     */
    fun logout() {
        user?.apply {
            userViewModel.delete(openId)
            setResult(ResultCode.LOGOUT.code)
        }

        finish()
    }

    fun login() {
        setResult(ResultCode.NATIVE_LOGIN.code)
        finish()
    }

    fun close() {
        finish()
    }

    /**
     * js通信 获取绑定的账号渠道
     */
    fun bindAccount(callBackMethod: String, type : UIPageType) {
         presenter?.bindAccount(callBackMethod, type, bindList)
    }

    /**
     * 绑定成功
     */
    fun bindSuccess(intent : Intent) {
        val openId = intent.getStringExtra("open_id") ?: ""

        val token = intent.getStringExtra("token") ?: ""

        val nickname = intent.getStringExtra("nickname") ?: ""

        val oauthType = intent.getStringExtra("oauth_type") ?: ""

        val userId = intent.getStringExtra("user_id") ?: ""

        val uiPageType: UIPageType? = UIPageType.getPageTypeByName(oauthType)

        LogUtil.d("存储账号供登录使用 nickname:$nickname,pageId:$uiPageType, oauth_type:$oauthType," +
                " openId:$openId, userId:$userId")
        // If the account already stored under this openId was a guest, guest login is turned off
        // through OpenSDKUtil.CAN_GUEST_LOGIN.
        userViewModel.viewModelScope.launch {
            val tempUser = userViewModel.queryById(openId)
            if(tempUser != null && tempUser.pageId == UIPageType.GUEST) {
                //从游客转为登录时 隐藏游客信息
                LogUtil.d("隐藏游客登录")
                OpenSDKUtil.CAN_GUEST_LOGIN = false
            }
        }
        // The insert stamps the record with the current time in milliseconds.
        val newUser = User(openId, userId,  token, nickname, uiPageType, System.currentTimeMillis())
        userViewModel.insert(newUser)
        LogUtil.d("绑定完成")
        bindSuccessFinish(intent)
    }

    /**
     * 绑定完成 关闭UserCenterActivity
     */
    fun bindSuccessFinish(intent: Intent) {
        setResult(ResultCode.NATIVE_BIND_SUCCESS.code, intent)
        AnalyticsTrackUtil.reportLogin(TrackEventType.guest_bind_success)
        finish()
    }

    /**
     * 取消绑定
     */
    fun bindCancel() {
        setResult(ResultCode.NATIVE_BIND_CANCEL.code)
        AnalyticsTrackUtil.reportLogin(TrackEventType.guest_bind_cancle)
        finish()

    }

    /**
     * 绑定失败
     */
    fun bindFailed(errorCode : String, errorMsg : String) {
        setResult(ResultCode.NATIVE_BIND_FAILED.code)
        AnalyticsTrackUtil.reportLogin(TrackEventType.guest_bind_failed, errorCode, errorMsg)
    }

    /**
     * Receives BindEvent posts because initParams registered this activity on the bus, until
     * onDestroy unregisters it.
     */
    @Subscribe
    fun thirdBindResult(event: BindEvent) {
        presenter?.bindAccountResult(event)
    }

    companion object {
        /**
         * Public intent key that callers use to pass the page address.
         */
        const val URL = "url"

        private const val REQ_CHOOSE = 2
        private const val REQUEST_PERMISSION = 1
        // first request permission
        private const val REQUEST_READ_STORAGE_CODE_FIRST = 1001
        // second request permission
        private const val REQUEST_READ_STORAGE_CODE_SECOND = 1002

        /**
         * The dialog cannot be cancelled, so the user must pick one of the two buttons and the
         * matching listener always runs.
         */
        fun showDialog(
            activity: Activity,
            title: String,
            message: String,
            positiveContent: String,
            negativeContent: String,
            onPositiveClickListener: DialogInterface.OnClickListener,
            onNegativeClickListener: DialogInterface.OnClickListener
        ) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(positiveContent, onPositiveClickListener)
            builder.setNegativeButton(negativeContent, onNegativeClickListener)
            builder.setCancelable(false)
            builder.create().show()
        }
    }

}
