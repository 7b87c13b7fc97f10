package com.paypal.android.sdk.payments;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for the PayPal SDK (billing, which can't be had here): the payment asked for.
 */
public class PayPalPayment implements Serializable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal amount;
    private final String currency;
    private final String description;
    private final String intent;
    private String invoiceNumber;
    private PayPalPaymentDetails details;

    public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.intent = intent;
    }

    public PayPalPayment invoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
        return this;
    }

    public PayPalPayment paymentDetails(PayPalPaymentDetails details) {
        this.details = details;
        return this;
    }

    /**
     * This stub's JSON leaves out the details set through paymentDetails, which the SDK's payment
     * includes.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("amount", amount.toPlainString()).put("currency_code", currency)
                .put("short_description", description).put("intent", intent).put("invoice_number", invoiceNumber);
    }
}
