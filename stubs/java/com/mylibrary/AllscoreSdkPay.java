/*
 * Stand-in for the payment SDK (not served by any registry). Billing stand-in: no payment is
 * made; pay() always answers UNPAID, unless a test has chosen another answer with its own
 * explicit call to setAnswer(String).
 */
package com.mylibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class AllscoreSdkPay {

    public static final String UNPAID = "unpaid";

    private static String answer = UNPAID;

    public AllscoreSdkPay(Activity activity) {
    }

    /**
     * Posts one Message to handler whose obj is the answer (a String), UNPAID by default.
     */
    public static void pay(String orderData, String payUrl, Handler handler) {
        Message msg = handler.obtainMessage();
        msg.obj = answer;
        handler.sendMessage(msg);
    }

    /**
     * For tests only: the answer later pay() calls post. setAnswer(UNPAID) restores the default.
     */
    public static void setAnswer(String newAnswer) {
        answer = newAnswer;
    }
}
