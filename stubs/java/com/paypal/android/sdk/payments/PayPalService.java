package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the PayPal SDK (billing, which can't be had here): the background service,
 * which does nothing.
 */
public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
