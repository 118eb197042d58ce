/*
 * Stand-in for the payment SDK (not served by any registry). Billing stand-in: no payment is
 * made; pay() always answers "unpaid".
 */
package com.mylibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class AllscoreSdkPay {

    public AllscoreSdkPay(Activity activity) {
    }

    /**
     * Posts one Message to handler whose obj is the answer "unpaid".
     */
    public static void pay(String orderData, String payUrl, Handler handler) {
        Message msg = handler.obtainMessage();
        msg.obj = "unpaid";
        handler.sendMessage(msg);
    }
}
