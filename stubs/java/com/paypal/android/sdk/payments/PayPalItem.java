package com.paypal.android.sdk.payments;

/**
 * Stand-in for the PayPal SDK (billing, which can't be had here): one cart item.
 */
public class PayPalItem {
}
