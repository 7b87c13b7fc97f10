package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for the PayPal SDK (billing, which can't be had here): shipping, subtotal and tax.
 */
public class PayPalPaymentDetails implements Serializable {

    public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
    }
}
