/*
 * Provides the first screen of email-code login: it collects an address, validates it and routes
 * to the code-entry fragment with that address. It also wires the back and close buttons, a link
 * to other login methods, and a consent line whose contract and privacy phrases each open their
 * own page. The consent checkbox gates moving on, and its state is sent as check_status to the
 * login-type picker. withStrMap reads check_status back when data arrives, so a tick given on one
 * login screen carries over to this one.
 */
package com.fenmetix.opensdk.emailcode.ui;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.bus.Navigator;
import com.fenmetix.libopensdk.constant.TrackEventType;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.repository.SignInRepository;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.libopensdk.util.TextViewUtil;
import com.fenmetix.libopensdk.util.ValidTools;
import com.fenmetix.opensdk.plugin.emailcodelogin.R;

import java.util.Map;

public class EmailFragment extends AbstractLoginFragment {
    private Button ok;
    private ImageView back;
    private LinearLayout contractContainer;
    private CheckBox checkBox;


    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_email_login;
    }

    @Override
    public void initView(View rootView) {
        // Declared final because the ok button's click lambda reads its text at click time.
        final EditText emailInput = rootView.findViewById(R.id.account_id);

        // Returning false leaves the keyboard's editor action to the default handling; nothing
        // extra happens on it.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(v -> onBack());
        ok = rootView.findViewById(R.id.ok);
        ok.setOnClickListener(v -> captchaPage(emailInput.getText().toString()));
        ImageView close = rootView.findViewById(R.id.close);
        close.setOnClickListener(v -> onClose());
        TextView moreLogin = rootView.findViewById(R.id.more_login);
        // The consent state is read when the link is clicked, not when it is wired; the value is
        // true whenever the consent row is hidden.
        moreLogin.setOnClickListener(v -> loginTypeClick(!contractNotChecked()));

        // The other-methods link only makes sense when more than one sign-in method is registered;
        // INVISIBLE keeps its space in the layout so nothing shifts.
        if (SignInRepository.INSTANCE.findAllKeys().size() > 1) {
            moreLogin.setVisibility(View.VISIBLE);
        } else {
            moreLogin.setVisibility(View.INVISIBLE);
        }

        contractContainer = rootView.findViewById(R.id.contract_container);
        checkBox = rootView.findViewById(R.id.check_contract);

        // These flags only ever make views visible or tick the box; otherwise the layout's
        // defaults stay in force.
        if (isShowBackBtn()) {
            back.setVisibility(View.VISIBLE);
        }
        if (isShowCloseBtn()) {
            close.setVisibility(View.VISIBLE);
        }
        if (isCheckContract()) {
            checkBox.setChecked(true);
        }
        TextView emailPrivacy = rootView.findViewById(R.id.email_privacy_agree);
        String prefix = getString(R.string.opensdk_already_read);
        String contract = getString(R.string.game_contract_url);
        String and = getString(R.string.opensdk_contract_and);
        String privacy =  getString(R.string.game_privacy_url);
        // The phrases array lists the contract and privacy strings that TextViewUtil colours blue
        // and makes clickable inside the full sentence.
        String full = prefix + contract + and + privacy;
        String[] phrases = {contract, privacy};
        final int blue = getResources().getColor(R.color.opensdk_blueView);
        // LinkMovementMethod is needed for the clickable spans to receive touches at all.
        emailPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        emailPrivacy.setText(TextViewUtil.addClickPart(blue, full, phrases, (String clickedSpan) -> {
            // The clicked phrase is matched by string equality, so if both strings were the same
            // text only displayContract would ever run.
            if(clickedSpan.equals(contract)){
                displayContract();
            }else if(clickedSpan.equals(privacy)){
                displayPrivacy();
            }
        }), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void withStrMap(Map<String, String> data) {
        // Null data is ignored, and a checkBox that is still null because initView has not run yet
        // is skipped; this path can tick the box but never clears it.
        if (data != null) {
            String checkStatus = data.get("check_status");
            if (checkBox != null && "true".equalsIgnoreCase(checkStatus)) {
                checkBox.setChecked(true);
            }
        }
    }


    /**
     * Checks run in order (empty, then format, then consent), and only the first failing one shows
     * its toast; for example, an empty field never reaches the email-format check.
     */
    private void captchaPage(String account) {
        if(TextUtils.isEmpty(account)){
            showToast(getString(R.string.opensdk_email_can_not_be_empty));
        }else if(!ValidTools.isValidEmail(account)){
            showToast(getString(R.string.opensdk_email_format_error));
        }else if(contractNotChecked()) {
            showToast(getString(R.string.opensdk_agreement_not_checked));
        } else {
            AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_email_next);
            // The validated address travels to CaptchaFragment under the "email_key" string.
            Navigator.INSTANCE.buildEvent()
                    .fragment(CaptchaFragment.class)
                    .withStr("email_key", account)
                    .route();
        }
    }

    private void loginTypeClick(boolean isChecked) {
        // The broadcast goes to the ALL page with back_button "true" and the current consent state
        // as text, so the picker can show a back button and keep the tick.
        Navigator.INSTANCE.buildEvent()
                    .pageId(UIPageType.ALL)
                .withStr("back_button", "true")
                .withStr("check_status", String.valueOf(isChecked))
                    .broadcast();
    }

    private void displayContract () {
        Navigator.INSTANCE.buildEvent().pageId(UIPageType.GAME_CONTRACT).broadcast();
    }

    private void displayPrivacy () {
        Navigator.INSTANCE.buildEvent().pageId(UIPageType.GAME_PRIVACY).broadcast();
    }

    /**
     * Consent is required only while the contract row is visible: with the row GONE and the box
     * unticked this returns false, and the user may proceed.
     */
    private boolean contractNotChecked () {
        return contractContainer.getVisibility() == View.VISIBLE && !checkBox.isChecked();
    }
}
