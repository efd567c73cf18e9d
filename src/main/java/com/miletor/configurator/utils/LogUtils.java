/*
 * Writes text to files under a ConfiguratorLog folder on external storage, and tests whether a
 * string parses as a long. Both writers create missing folders and files first. They catch any
 * exception, print its stack trace and return normally.
 */
package com.miletor.configurator.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {
    private static SimpleDateFormat formatterDay = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
    private static SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Long.parseLong accepts only an optional sign before the digits. "-42" gives true, while
     * "4.2", " 42", null and values beyond the long range give false.
     */
    public static boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void saveTextToFile(String text) {
        try {
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Const.FILE_LOG_BASE + File.separator);
            if (!root.exists()) {
                root.mkdirs();
            }

            Date date = new Date();
            // There is one file per day from the dd_MM_yyyy pattern. The same Date feeds the time
            // header, so a header never lands in another day's file.
            File file = new File(root, Const.FILE_LOG_BASE + "_" + formatterDay.format(date) + Const.FILE_LOG_SUFFIX);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The file is opened in append mode, so each call adds a time line and the text after
            // the earlier entries.
            try (FileOutputStream output = new FileOutputStream(file, true);
                 OutputStreamWriter writer = new OutputStreamWriter(output)) {
                writer.append(formatterTime.format(date));
                writer.append("\n");
                writer.append(text);
                writer.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, it writes with the .txt suffix. It replaces any existing file of that
     * name.
     */
    public static void saveTextToJsonFile(String text, String fileName) {
        try {
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Const.FILE_LOG_BASE + File.separator + Const.FILE_FIRMWARE);
            if (!root.exists()) {
                root.mkdirs();
            }
            File file = new File(root, fileName + Const.FILE_LOG_SUFFIX);
            file.createNewFile();
            try (FileOutputStream output = new FileOutputStream(file);
                 OutputStreamWriter writer = new OutputStreamWriter(output)) {
                writer.append(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
