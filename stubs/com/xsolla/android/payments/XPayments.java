// Stand-in for the Xsolla Payments SDK (com.xsolla.android:payments, not served): only the members the code calls.
// Its pay station (PayStationActivity) answers unpaid; only test code may make the user pay (userPaysForTest).
package com.xsolla.android.payments;

import android.content.Context;
import android.content.Intent;

import com.xsolla.android.payments.data.AccessToken;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XPayments {
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_STATUS = "status";

    /** Tests only: the next pay station run charges its token. */
    public static boolean userPaysForTest;
    /** The tokens the pay station charged (the stand-in server checks its orders against them). */
    public static final Set<String> paidTokens = ConcurrentHashMap.newKeySet();

    public enum Status { COMPLETED, CANCELLED, UNKNOWN }

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {
        private final Intent intent;

        IntentBuilder(Context context) {
            intent = new Intent(context, PayStationActivity.class);
        }

        public IntentBuilder accessToken(AccessToken token) {
            intent.putExtra(EXTRA_TOKEN, token.getValue());
            return this;
        }

        public IntentBuilder isSandbox(boolean sandbox) {
            intent.putExtra("sandbox", sandbox);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    public static class Result {
        private final Status status;

        Result(Status status) {
            this.status = status;
        }

        public Status component1() {
            return status;
        }

        /** UNKNOWN when the intent carries no status. */
        public static Result fromResultIntent(Intent data) {
            String status = data == null ? null : data.getStringExtra(EXTRA_STATUS);
            return new Result(status == null ? Status.UNKNOWN : Status.valueOf(status));
        }
    }
}
