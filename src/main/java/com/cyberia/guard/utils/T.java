/*
 * Shows a message as a long-duration Toast on the given context.
 */
package com.cyberia.guard.utils;

import android.content.Context;
import android.widget.Toast;

/** Long toasts. */
public class T {

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
