/*
 * Static helpers for display names, class and file presence checks, and for running work or toasts
 * on the main thread; showToast goes through runOnMainThread, so it can be called from any thread.
 */
package com.appodeal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class AppUtils {
    /**
     * Upper-cases only the first character, using the English locale so the result does not depend
     * on the device language; "abc" becomes "Abc", and null or empty input is returned unchanged.
     */
    public static String getDisplayName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
    }

    /**
     * Returns true only when every name loads, and stops at the first missing one; an empty array
     * gives true.
     */
    public static boolean areClassesAvailable(String[] classNames) {
        try {
            for (String className : classNames) {
                Class.forName(className);
            }
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void showToast(final Context context, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static boolean isFileAvailable(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /**
     * Runs the runnable inline when already on the main looper, otherwise posts it there, so
     * off-thread callers return before it runs.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
