package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the PayPal SDK (billing, which can't be had here): a confirmed payment. The
 * stand-in's PaymentActivity never confirms one, so no instance is made.
 */
public class PaymentConfirmation implements Parcelable {

    private PayPalPayment payment;
    private JSONObject response;

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("response", response);
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            return new PaymentConfirmation();
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
