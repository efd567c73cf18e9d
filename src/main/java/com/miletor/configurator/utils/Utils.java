package com.miletor.configurator.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Static helpers for toasts, network checks, stream reading, container volumes and delayed calls.
 */
public class Utils {

    /**
     * Called on the main thread once the delay given to delay() has passed.
     */
    public interface DelayCallback {
        void afterDelay();
    }

    /**
     * Filled volume for a fill level in percent, e.g. 1100 at 50 gives 550.
     */
    public static double calculateVolume(double volume, int percent) {
        // No clamping is applied. 150 percent of 1100 gives 1650, and 33 percent gives 363.0.
        return volume * percent / 100.0;
    }

    /**
     * Reads the stream to its end as UTF-8, one "\n" after each line. The stream is left open; a
     * read error ends the text where it happened.
     */
    public static String convertStreamToString(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try {
            // UTF-8 is fixed here, so the device's default charset plays no part.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // readLine drops "\r\n" or "\n", so "a\r\nb" comes back as "a\nb\n".
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Runs the callback on the main looper after the given number of milliseconds.
     */
    public static void delay(long milliseconds, final DelayCallback delayCallback) {
        // The Handler is not kept, so a posted call cannot be cancelled. The callback runs on the
        // main thread even when delay() is called from another thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                delayCallback.afterDelay();
            }
        }, milliseconds);
    }

    public static void displayToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
    }

    /**
     * No trash type names exist in the app, so the name is the type id as text.
     */
    public static String getTrashTypeName(int trashTypeId) {
        // For example, 3 gives "3".
        return String.valueOf(trashTypeId);
    }

    public static boolean isNetworkAvailable(Context context) {
        return CheckInternetConnect.isNetworkAvailable(context);
    }
}
