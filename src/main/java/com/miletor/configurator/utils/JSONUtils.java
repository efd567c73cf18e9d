/*
 * Picks the text for the device language from a map keyed by language, else the backup, else an
 * empty string.
 */
package com.miletor.configurator.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class JSONUtils {

    public static String extractText(HashMap<String, String> json, String backup) {
        String prefLang = Locale.getDefault().getLanguage();
        if (json != null && !json.isEmpty()) {
            // Keys must be language codes such as en. With language de, map {en=Hi} and backup
            // Hallo, the result is Hallo.
            if (json.containsKey(prefLang)) {
                return json.get(prefLang);
            }
        }

        //  backup
        if (!TextUtils.isEmpty(backup)) {
            return backup;
        } else {
            return "";
        }
    }
}
