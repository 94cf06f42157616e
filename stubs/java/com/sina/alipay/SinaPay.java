// Plain stand-in for SinaPay (com.sina.alipay), not the library itself: there is no payment service
// here, so every order answers unpaid, through onFailure with a code and a message. Only a test's
// own call to answerPaidInTest(true) makes it answer paid.
package com.sina.alipay;

import android.app.Activity;

import java.util.Map;

public class SinaPay {
    /** The code that an unpaid order is answered with. */
    public static final int UNPAID_CODE = -1;
    public static final String UNPAID_MSG = "no payment service (SinaPay stand-in): order not paid";

    private static boolean answerPaid = false;

    /** For tests only: whether later orders answer paid. Main code and the start never call it. */
    public static void answerPaidInTest(boolean paid) {
        answerPaid = paid;
    }

    public void pay(Activity activity, Map<String, String> order, SinaOtaPayInterface listener) {
        listener.onStart();
        if (answerPaid) {
            listener.onSuccess(0, "paid (SinaPay stand-in, set by a test)");
        } else {
            listener.onFailure(UNPAID_CODE, UNPAID_MSG);
        }
    }
}
