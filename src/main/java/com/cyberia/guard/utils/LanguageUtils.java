package com.cyberia.guard.utils;

import java.util.Locale;

/** Tells whether the device language is Chinese. */
public class LanguageUtils {

    public static boolean isZh() {
        return Locale.getDefault().getLanguage().endsWith("zh");
    }
}
