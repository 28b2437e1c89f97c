/*
 * Shows the page whose address comes in the "url" argument, in a WebView with JavaScript on. While
 * resumed, the activity window runs full screen into the display cutout. Page script reaches a JS
 * object named "Android" whose exit() goes back. A file input on the page runs a fixed chain.
 * onShowFileChooser checks the image-read permission, then stores the page's callback in
 * uploadFile. selectImage launches the gallery pick and prepares compressPath. onActivityResult
 * calls afterChosePic, which resolves and compresses the chosen image, and answers the stored
 * callback with the resulting file.
 */
package com.fenmetix.libopensdk.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenmetix.libopensdk.util.AndroidUtil;
import com.fenmetix.libopensdk.util.FileUtils;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.library.permission.OnPermission;
import com.fenmetix.library.permission.PermissionHandle;
import com.fenmetix.library.permission.utils.PermissionUtils;

import java.io.File;
import java.util.List;

/**
 * 加载参数中 url 的 webview 页面
 */
public class WebViewFragment extends AbstractWebViewFragment {
    protected WebView mWebView;
    /**
     * Compressed picks are written under image/ in the app's own external cache folder.
     */
    private static final String IMAGE_CACHE_DIR = "image/";
    /**
     * Argument key read in initWebView; when it is absent, nothing is loaded.
     */
    public static final String URL = "url";

    /**
     * The page's pending file-chooser callback, shared between onShowFileChooser, cancelCallback
     * and onActivityResult.
     */
    private ValueCallback<Uri[]> uploadFile;
    private static final int REQ_CHOOSE = 2;  //选择文件
    private static final int REQ_READ_EXTERNAL_PERMISSION = 3; //获取读取权限
    /**
     * chosePic runs before selectImage sets this path, so the file it deletes is the one left by
     * the previous pick.
     */
    private String compressPath = "";   //保存压缩文件路径


    /**
     * Built on the first page start and reused for later pages.
     */
    private RotateAnimation animation;

    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_webview_fragment;
    }

    @Override
    public void initView(View root) {
        initWebView(root);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View root) {
        mWebView = root.findViewById(R.id.webview);
        ImageView ivLoading = root.findViewById(R.id.loading_usercenter);

        // JavaScript must be on for page script to call the "Android" object added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setNeedInitialFocus(true);
        // Registered under the name "Android", so page script calls Android.exit(); the WebView
        // runs such calls on a background thread, not the UI thread.
        mWebView.addJavascriptInterface(
                new JSHook(){
                    @Override
                    @JavascriptInterface
                    public void exit(){
                        //实现关闭页面的功能
                        WebViewFragment.this.onBack();
                    }
                }, "Android");

        // intercept runs before both clients are set, so any client it installs is replaced by the
        // two below.
        intercept(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // 安卓6.0以上读取图片需要动态申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When permission is missing, a request is started and false tells the WebView
                    // this callback will not be answered. The page has to open its file input
                    // again after the grant.
                    if (checkPermissions()) {
                        // Stored before selectImage because selectImage may answer it at once
                        // through cancelCallback.
                        uploadFile = filePathCallback;
                        selectImage();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    uploadFile = filePathCallback;
                    selectImage();
                    return true;
                }
            }
                }
        );

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                // False lets the WebView itself load every link within this page.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ivLoading.setVisibility(View.VISIBLE);
                if (animation == null){
                    // One full linear turn per second about the icon's centre, repeating until
                    // onPageFinished clears it.
                    animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);  //设置动画
                    animation.setDuration(1000);  //设置动画持续时间
                    animation.setRepeatCount(Animation.INFINITE); //设置重复次数
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatMode(Animation.RESTART);
                }
                ivLoading.startAnimation(animation);

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.INVISIBLE);
            }
        });


        // Passing true also removes the cached disk files, so each newly built view fetches the
        // page afresh.
        mWebView.clearCache(true);

        Bundle bundle = getArguments();
        if (null != bundle && bundle.containsKey(URL)) {
            String url = bundle.getString(URL);
            mWebView.loadUrl(url);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the window returns to full screen after another screen has
        // been in front.
        fullscreen(requireActivity().getWindow(), true);
    }

    @Override
    public void onDestroy() {
        fullscreen(requireActivity().getWindow(), false);
        if (mWebView != null) {
            // The blank document stops the current page before the view is taken out of its
            // parent; destroy() is called only after removal.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHOOSE) {
            // With no pending callback, the pick result is ignored.
            if (uploadFile == null) return;
            if (data != null && data.getData() != null) {
                Uri fileUri = afterChosePic(data);
                if (uploadFile != null) {
                    // fileUri is null when the path lookup or compression failed: nothing chosen.
                    uploadFile.onReceiveValue(fileUri == null ? null : new Uri[]{fileUri});
                }
                uploadFile = null;
            } else {
                // A cancelled pick, or a result without data, answers the page with an empty
                // array.
                cancelCallback();
            }
        }


    }

    private void cancelCallback() {
        if (uploadFile != null) {
            uploadFile.onReceiveValue(new Uri[]{});
        }
    }

    protected final void selectImage() {
        // Without external storage nothing is launched, and the page is answered with nothing chosen.
        if (!FileUtils.existSDCard()) {
            cancelCallback();
            return;
        }

        // The pick starts before compressPath is computed; the path is only read later, when
        // onActivityResult calls afterChosePic.
        chosePic();

        // For example, with an external cache folder of X, compressPath becomes X/image/ here and
        // X/image/compress.jpg two lines later.
        compressPath = requireContext().getExternalCacheDir() + "/" + IMAGE_CACHE_DIR ;
        File file = new File(compressPath);
        // Creates image/ if it is missing; an existing folder is left as it is.
        file.mkdirs();
        compressPath = compressPath + "compress.jpg";
    }

    private void chosePic() {
        FileUtils.deleteFile(compressPath);
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQ_CHOOSE);
    }


    private Uri afterChosePic(Intent data) {
        // The DATA column gives the chosen image's file path, which compressFile then reads.
        final String[] imageProjection = new String[]{MediaStore.Images.Media.DATA};
        // Calling loadInBackground directly runs the query on the calling thread.
        Cursor cursor = new CursorLoader(getContext().getApplicationContext(),
                data.getData(), imageProjection, null, null, null).loadInBackground();
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(imageProjection[0]);
                cursor.moveToFirst();
                String path = cursor.getString(columnIndex);
                if (path != null) {
                    // Every pick is compressed into the same compress.jpg.
                    File file = FileUtils.compressFile(path, compressPath);
                    return Uri.fromFile(file);
                } else {
                    // With no file path, a toast is shown and the method falls through to return
                    // null.
                    Toast.makeText(getActivity(), getContext().getString(R.string.opensdk_get_picture_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed on every path out of the try, including the return above.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 检查权限
     */
    public boolean checkPermissions() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // From Android 13 (API 33) images are read with READ_MEDIA_IMAGES, and on earlier versions
        // with READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }


        int res = ContextCompat.checkSelfPermission(getContext(), permission);

        if (res == PackageManager.PERMISSION_GRANTED) {
            //具有权限
            return true;
        }

        // The request runs asynchronously, and this answers false straight away.
        requestPermission(new String[]{permission});
        return false;
    }

    private void requestPermission(final String[] permissions) {
        String appName = PermissionUtils.getAppName(getContext());
        // The title resource is used as a format string whose one argument is the app name.
        String tipTitle = String.format(AndroidUtil.getStringResource(getContext(),"opensdkv3_storage_permission_title"),appName);
        PermissionHandle.with(getActivity())
                .explain(tipTitle, AndroidUtil.getStringResource(getContext(),"opensdkv3_storage_permission_content"))
                .forwardSetting(AndroidUtil.getStringResource(getContext(),"opensdkv3_storage_permission_title_go_setting"), AndroidUtil.getStringResource(getContext(),"opensdkv3_storage_permission_content_go_setting"))
                .permission(permissions)
                .request(new OnPermission() {
                    @Override
                    public void permissionResult(boolean isGranted, List<String> allGrantedPermissions, List<String> allDeniedPermissions) {
                        // A grant is only logged; the gallery is not opened from here.
                        if (isGranted){
                            LogUtil.d("已申请权限, 可以打开相册");
                        }
                    }
                });
    }

    /**
     * 全屏沉浸
     * @param window 目标窗口
     * @param on 是否允许内容延伸到刘海区域
     */
    protected void fullscreen(Window window, boolean on) {
        if (window == null){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (on) {
                // SHORT_EDGES lets the window draw into the cutout on the short edges, and DEFAULT
                // hands that choice back to the system.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
            window.setAttributes(lp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Hides the status and navigation bars and lays content out beneath them;
            // IMMERSIVE_STICKY lets a swipe show the bars for a moment. These flags are set for
            // both values of on.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

    }

    public void intercept(WebView webView) { }
}
