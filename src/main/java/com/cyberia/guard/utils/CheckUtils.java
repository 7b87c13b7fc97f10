/*
 * Static checks for phone numbers and bank card numbers, a global double-click guard, an external
 * storage check and a JPEG writer. The only shared state is lastClickTime, which every isFastClick
 * caller reads and updates.
 */
package com.cyberia.guard.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Input checks and small device helpers. */
public class CheckUtils {
    private static final long FAST_CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * 手机号码格式：11位，1开头
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // Needs exactly 11 digits, a leading 1 and a second digit from 3 to 9, so 13812345678
        // passes and 12812345678 fails. Null returns false.
        return phoneNumber != null && phoneNumber.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 银行卡号：15到19位数字，末位为Luhn校验位
     */
    public static boolean checkBankCard(String cardId) {
        if (cardId == null || !cardId.matches("\\d{15,19}")) {
            return false;
        }
        // Luhn check from the rightmost digit. Every second digit going left is doubled, and 9 is
        // taken off when the double exceeds 9 (digit 7 becomes 14, then 5). For 4111111111111111
        // the sum is 8 + 14 + 8 = 30, so the number is valid.
        int sum = 0;
        boolean twice = false;
        for (int i = cardId.length() - 1; i >= 0; i--) {
            int n = cardId.charAt(i) - '0';
            if (twice) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /**
     * 防止快速点击：距上次有效点击不到1秒时返回true
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first call returns false. A call that is judged fast
        // does not move the timestamp, so the one-second window always counts from the last
        // accepted click.
        if (time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file is written as JPEG at quality 100 whatever extension fileName has, and an existing
     * file is overwritten. An IOException is printed, not rethrown, so the method returns normally
     * either way.
     */
    public static void saveBitmap(String dir, Bitmap bitmap, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
