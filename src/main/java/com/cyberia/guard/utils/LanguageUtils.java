package com.cyberia.guard.utils;

import java.util.Locale;

/** Whether the device language is Chinese (the test BaseApp.isZh() makes). */
public class LanguageUtils {

    public static boolean isZh() {
        return Locale.getDefault().getLanguage().endsWith("zh");
    }
}
