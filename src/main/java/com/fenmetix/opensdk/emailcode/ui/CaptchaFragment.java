/*
 * Drives the email code page through a presenter built in initView, which reports back to this
 * fragment as its LoginView. Requesting a code disables the send button. When a wait time arrives,
 * a runnable on the main handler counts it down on the button once per second. Reaching zero, a
 * reset or the view's destruction removes that runnable and restores the button. Login sends the
 * address twice, as account and as target, together with the typed code.
 */
package com.fenmetix.opensdk.emailcode.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.constant.DataKeys;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.opensdk.emailcode.presenter.EmailCodeLoginPresenter;
import com.fenmetix.opensdk.emailcode.presenter.impl.LoginPresenterImpl;
import com.fenmetix.opensdk.plugin.emailcodelogin.R;

/**
 * Second email login page: asks for a code for the address ("email_key") on entry, allows another
 * request once the server's interval has run down, and logs in with the code entered.
 */
public class CaptchaFragment extends AbstractLoginFragment implements LoginView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EmailCodeLoginPresenter presenter;
    private Button sendCode;
    private String email;
    private int secondsLeft;

    /**
     * Shows the remaining seconds and reposts itself a second later. From 3 it shows 3, 2 and 1,
     * and on the fourth run it resets the button.
     */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                resetCaptcha();
                return;
            }
            sendCode.setText(getString(R.string.opensdk_email_code_wait, secondsLeft--));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_email_captcha;
    }

    @Override
    public void initView(View rootView) {
        // Without arguments the address is empty, and the code is requested for an empty string.
        email = getArguments() != null ? getArguments().getString("email_key", "") : "";
        presenter = new LoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this);
        rootView.findViewById(R.id.back).setOnClickListener(v -> onBack());
        rootView.findViewById(R.id.close).setOnClickListener(v -> onClose());
        ((TextView) rootView.findViewById(R.id.email_address)).setText(email);
        EditText code = rootView.findViewById(R.id.captcha_code);
        sendCode = rootView.findViewById(R.id.send_code);
        sendCode.setOnClickListener(v -> requestCode());
        rootView.findViewById(R.id.login).setOnClickListener(v -> presenter.captchaLogin(email, email, code.getText().toString()));
        requestCode();
    }

    private void requestCode() {
        sendCode.setEnabled(false);
        presenter.requestCaptcha(email, DataKeys.Email.TARGET);
    }

    @Override
    public void showMsg(ApiError error) {
        showToast(error.getErrorMsg());
    }

    @Override
    public void captchaDuration(int seconds) {
        secondsLeft = seconds;
        // The first tick runs at once, so the full count shows before any delay.
        countdown.run();
    }

    @Override
    public void resetCaptcha() {
        // Removing the queued tick first keeps it from overwriting the restored label.
        handler.removeCallbacks(countdown);
        sendCode.setEnabled(true);
        sendCode.setText(R.string.opensdk_email_code_send);
    }

    @Override
    public void onDestroyView() {
        // The ticks stop before the views go, since a later tick would write to the released
        // button.
        handler.removeCallbacks(countdown);
        super.onDestroyView();
    }
}
