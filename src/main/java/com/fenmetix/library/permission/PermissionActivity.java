/*
 * Runs one permission request inside its own activity, driven by the extras that
 * PermissionHandle.request puts in the intent. Those extras are an id for the stored callback, the
 * permission list, and two title/message pairs. A null title in a pair means that dialog is
 * skipped. Control moves from onCreate to the system request and then to
 * onRequestPermissionsResult, with an optional trip through the settings screen into
 * onActivityResult. Ending goes through finish() or onDestroy, and both call deliver.
 */
package com.fenmetix.library.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A see-through activity that asks for PermissionHandle's permissions: the explain dialog (when given), the
 * system request, and after a permanent denial the go-to-settings dialog (when given). When it ends, however
 * it ends, the request's callback hears what is granted.
 */
public class PermissionActivity extends Activity {
    /**
     * Intent extra keys shared with PermissionHandle, which fills them.
     */
    static final String ID = "id";
    static final String PERMISSIONS = "permissions";
    static final String EXPLAIN = "explain";
    static final String SETTING = "setting";
    private static final int REQUEST = 1;
    /**
     * SETTINGS tags the settings-screen launch, but onActivityResult finishes on any result.
     */
    private static final int SETTINGS = 2;
    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(PERMISSIONS);
        String[] explain = getIntent().getStringArrayExtra(EXPLAIN);
        // A null title means explain() was not called, so the system request starts at once.
        // Otherwise OK starts the request and Cancel finishes without asking.
        if (explain[0] == null) {
            requestPermissions(permissions, REQUEST);
        } else {
            dialog(explain, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(permissions, REQUEST);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        String[] setting = getIntent().getStringArrayExtra(SETTING);
        boolean permanentlyDenied = false;
        for (String p : permissions) {
            // A permission counts as permanently denied when it is still missing and the system
            // would no longer show a rationale for it. One such permission is enough to offer the
            // settings dialog.
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(p)) {
                permanentlyDenied = true;
            }
        }
        if (permanentlyDenied && setting[0] != null) {
            dialog(setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The settings page is opened for a result, so coming back from it lands in
                    // onActivityResult.
                    PermissionHandle.gotoPermissionSettings(PermissionActivity.this, SETTINGS);
                }
            });
        } else {
            // With no permanent denial, or no settings title, the activity ends right away.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; deliver checks every permission again itself.
        finish();
    }

    private void dialog(String[] text, DialogInterface.OnClickListener ok) {
        // The dialog is not cancelable, so it closes only through OK or Cancel. text[0] is the
        // title and text[1] the message.
        new AlertDialog.Builder(this).setTitle(text[0]).setMessage(text[1]).setCancelable(false)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void finish() {
        super.finish();
        deliver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change destroys and recreates this activity, so delivering then would
        // answer too early. Other destructions still answer.
        if (!isChangingConfigurations()) {
            deliver();
        }
    }

    private void deliver() {
        OnPermission callback;
        synchronized (PermissionHandle.CALLBACKS) {
            // The callback is removed under the shared lock, so it fires at most once even though
            // finish and onDestroy both call here. A missing id reads as 0, which request never
            // hands out.
            callback = PermissionHandle.CALLBACKS.remove(getIntent().getIntExtra(ID, 0));
        }
        if (callback != null) {
            // The answer comes from each permission's current state, not from the grant results
            // the system passed in.
            PermissionHandle.answer(this, permissions, callback);
        }
    }
}
