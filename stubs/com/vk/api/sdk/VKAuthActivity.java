// Stand-in for VK's sign-in page (the VK Android SDK is not served): an e-mail field and an allow button;
// the answer carries the VK user id, an access token for this app and (with the EMAIL scope) the e-mail.
// Back answers RESULT_CANCELED.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.UUID;

public class VKAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        EditText email = new EditText(this);
        email.setId(android.R.id.edit);
        email.setHint("VK e-mail");
        Button allow = new Button(this);
        allow.setId(android.R.id.button1);
        allow.setText("Allow");
        allow.setOnClickListener(v -> {
            String address = email.getText().toString();
            if (address.isEmpty()) {
                return;
            }
            ArrayList<String> scopes = getIntent().getStringArrayListExtra("scopes");
            Intent answer = new Intent()
                    .putExtra("user_id", address.hashCode() & Integer.MAX_VALUE)
                    .putExtra("access_token", getIntent().getIntExtra("app_id", 0) + "." + UUID.randomUUID());
            if (scopes != null && scopes.contains("EMAIL")) {
                answer.putExtra("email", address);
            }
            setResult(RESULT_OK, answer);
            finish();
        });
        root.addView(email);
        root.addView(allow);
        setContentView(root);
    }
}
