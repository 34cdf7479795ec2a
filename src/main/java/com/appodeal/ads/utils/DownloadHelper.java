/*
 * Fetches a file from baseUrl into the app's files directory when the given classes cannot be
 * loaded. The caller continues from onDone on the main thread either way, so work that depends on
 * the attempt can start after it ends.
 */
package com.appodeal.ads.utils;

import android.content.Context;

import com.appodeal.ads.AppUtils;
import com.appodeal.ads.Appodeal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadHelper {
    /**
     * Where the files are fetched from; fileName is appended to it.
     */
    public static String baseUrl;

    /**
     * Unless every class is already available, fetches baseUrl + fileName into the app's files
     * directory on a background thread. onDone then runs on the main thread, also after a failed
     * download.
     */
    public static void download(final Context context, final String fileName, String[] classNames,
            final Runnable onDone) {
        // An empty classNames array counts as available, so onDone runs without any download.
        if (AppUtils.areClassesAvailable(classNames)) {
            AppUtils.runOnMainThread(onDone);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // baseUrl and fileName are joined with no separator, so baseUrl needs its trailing
                // slash, as in a base ending in "/" plus "x.dx"; a null baseUrl makes a malformed
                // URL, which is only logged. Resources open in order, so an HTTP error throws from
                // openStream before the output file exists, which is why an unserved file never
                // appears.
                try (InputStream in = new URL(baseUrl + fileName).openStream();
                     OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    Appodeal.logError(e);
                }
                // Kept outside the try, so onDone runs after a successful copy and after a logged
                // failure alike.
                AppUtils.runOnMainThread(onDone);
            }
        }).start();
    }
}
