package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing, which can't be had here): every payment
 * answers unpaid, a result whose status is not success (6001, cancelled by the user).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
