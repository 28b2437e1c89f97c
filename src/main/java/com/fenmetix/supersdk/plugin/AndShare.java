/*
 * Shares text, a link and an image file through the system share chooser when the event bus
 * delivers a plugin event of the matching type. The constructor subscribes to the bus, create
 * stores the activity and package name, and report reads the event's parameters into fields and
 * either shares right away or first asks for image-read permission. create must have run before
 * report, because both the permission check and the share use mActivity. The fields text, link and
 * image hold the latest request so the permission callback can share it after the user answers.
 */
package com.fenmetix.supersdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenmetix.library.permission.OnPermission;
import com.fenmetix.library.permission.PermissionHandle;
import com.fenmetix.library.permission.utils.PermissionUtils;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.CreateEvent;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 原生分享插件
 */
public class AndShare {

    /**
     * Event type matched against PluginEvent.getType() ignoring case; other plugin events are
     * ignored.
     */
    private static final String TYPE = "NativeShareShare";
    private static final String TEXT = "text";
    private static final String LINK = "link";
    private static final String IMAGE = "image";
    private Activity mActivity;
    private String packageName;
    private String text;
    private String link;
    private String image;

    public AndShare() {
        // Registration happens only when the instance is built on the main thread; built on any
        // other thread, it receives no events.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Subscribe
    public void create(CreateEvent event) {
        mActivity = (Activity) event.getContext();
        packageName = mActivity.getApplication().getPackageName();
    }

    @Subscribe
    public void report(PluginEvent event) {
        if (TYPE.equalsIgnoreCase(event.getType())) {
            Map<String, String> map = event.getParams();
            // 文本内容
            text = map.get(TEXT);
            // 链接
            link = map.get(LINK);
            // 图片路径
            image = map.get(IMAGE);

            String[] permissions;
            // From API 33 image access is asked for with READ_MEDIA_IMAGES; older versions use
            // READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            // No permission is needed when there is no image path, so text or link shares go
            // straight to the chooser.
            if (TextUtils.isEmpty(image) || PermissionHandle.isPermissionGranted(mActivity, permissions)) {
                shareTextAndImage(text, link, image);
            } else {
                // On refusal nothing is shared; the request is dropped unless the user grants all
                // permissions.
                requestPermission(permissions);
            }
        }
    }

    private void shareTextAndImage(String shareText, String shareLink, String imgPath) {

        LogUtil.d(shareText + "  " + shareLink + "  " + imgPath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(shareText)) {  // 分享文本
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        // A link replaces the text extra with text plus link joined with no separator, so text
        // "Join" and link "abc" send "Joinabc"; a null text adds nothing.
        if (!TextUtils.isEmpty(shareLink)) {  // 分享链接
            intent.setType("text/plain");
            String str = (shareText == null ? "" : shareText) + shareLink;
            intent.putExtra(Intent.EXTRA_TEXT, str);
        }

        // A missing or empty path yields null, so the share goes on without an image.
        File shareFile = isFileExist(imgPath);

        if (shareFile != null) {  // 分享文件
            // This overrides any "text/plain" set above, while the text extra stays in the intent.
            intent.setType("image/*");
            // The authority is the package name plus ".shareProvider"; FileProvider throws if no
            // provider with that authority and a path covering the file is declared.
            Uri uri = FileProvider.getUriForFile(mActivity, packageName + ".shareProvider", shareFile);
            LogUtil.d("  uri  " + uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

        }
        Intent chooser = Intent.createChooser(intent, "share");
        mActivity.startActivity(chooser);
    }


    /**
     * 判断文件是否存在，存在则返回该文件，否则返回 null
     */
    private File isFileExist(String path) {
        // Empty and null paths both return null.
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }


    /**
     * 申请分享所需的存储权限，授权后进行分享
     */
    private void requestPermission(String[] permission) {

        // The app name fills the placeholder in the title string.
        String appName = PermissionUtils.getAppName(mActivity);

        // Strings are looked up by resource name, so these four names must exist in the app's
        // resources.
        String title = String.format(AndroidUtil.getStringResource(mActivity, "opensdkv3_storage_permission_title"), appName);
        String content = AndroidUtil.getStringResource(mActivity, "opensdkv3_storage_permission_content");
        String titleGoSetting = AndroidUtil.getStringResource(mActivity, "opensdkv3_storage_permission_title_go_setting");
        String contentGoSetting = AndroidUtil.getStringResource(mActivity, "opensdkv3_storage_permission_content_go_setting");

        PermissionHandle.with(mActivity)
                .explain(title, content)
                .forwardSetting(titleGoSetting, contentGoSetting)
                .permission(permission)
                .request(new OnPermission() {

                    @Override
                    public void permissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // Shares the values stored in the fields by report, not values captured at
                        // request time.
                        if (allGranted) {
                            shareTextAndImage(text, link, image);
                        }
                    }
                });

    }
}
