/*
 * Converts dp to pixels by density and rounds away from zero, so 3 dp at density 1.5 gives 5 and
 * -3 dp gives -5.
 */
package com.cyberia.guard.utils;

import android.content.Context;

/** dp to px. */
public class StringUtils {

    public static int convertDipOrPx(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
    }
}
