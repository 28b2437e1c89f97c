// Stand-in for the Play Games account picker (Play Games Services v2 is not served): a name field and a
// sign-in button; back leaves without an account.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlayGamesSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        EditText name = new EditText(this);
        name.setId(android.R.id.edit);
        name.setHint("Player name");
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            if (name.getText().length() > 0) {
                GamesSignInClient.signedIn(name.getText().toString());
                finish();
            }
        });
        root.addView(name);
        root.addView(signIn);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        GamesSignInClient.signedIn(null);
        super.onBackPressed();
    }
}
