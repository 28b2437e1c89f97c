/*
 * Keeps every OpenSDK activity that extends it in immersive full screen and announces its
 * lifecycle on the process-wide bus. onCreate opens the account store before posting CreateEvent,
 * so subscribers reacting to creation can already call UserDao.get(). onResume posts ResumeEvent.
 * fullscreen() is applied again on create, on resume and whenever the window regains focus,
 * because the system can clear these UI flags while focus is elsewhere.
 */
package com.fenmetix.libopensdk.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.event.CreateEvent;
import com.fenmetix.libopensdk.event.ResumeEvent;
import com.fenmetix.libopensdk.repository.dao.UserDao;

/**
 * Base of the OpenSDK activities: immersive full screen; tells the plugins it was created
 * (CreateEvent, they set up their clients with it) and resumed (ResumeEvent); opens the account store.
 */
public class FullscreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UserDao.init compares application contexts, so calling it on each activity creation
        // builds a new helper only when that context differs.
        UserDao.init(this);
        fullscreen();
        BusProvider.getInstance().post(new CreateEvent(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        fullscreen();
        BusProvider.getInstance().post(new ResumeEvent());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            fullscreen();
        }
    }

    private void fullscreen() {
        // The cutout mode field exists only from API 28 (P). Below that, only the system UI flags
        // apply. SHORT_EDGES lets content draw into a notch on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
