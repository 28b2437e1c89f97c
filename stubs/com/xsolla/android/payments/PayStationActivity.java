// Stand-in for the Xsolla pay station (see XPayments): it charges nothing unless a test said the user pays, and
// answers COMPLETED (token recorded as paid) or CANCELLED.
package com.xsolla.android.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayStationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra(XPayments.EXTRA_TOKEN);
        boolean paid = XPayments.userPaysForTest && token != null && !token.isEmpty();
        XPayments.userPaysForTest = false;
        if (paid) {
            XPayments.paidTokens.add(token);
        }
        XPayments.Status status = paid ? XPayments.Status.COMPLETED : XPayments.Status.CANCELLED;
        setResult(RESULT_OK, new Intent().putExtra(XPayments.EXTRA_STATUS, status.name()));
        finish();
    }
}
