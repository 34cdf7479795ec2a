/*
 * Fire-and-forget tracking ping: each send starts a new thread that requests the tracking URL and
 * reads only the status code.
 */
package com.appodeal.ads.utils;

import com.appodeal.ads.AdUnitRequest;
import com.appodeal.ads.Appodeal;

import java.net.HttpURLConnection;
import java.net.URL;

public class ReportSender {
    /**
     * GETs the request's tracking URL on a background thread; failures are only logged.
     */
    public static void send(final AdUnitRequest adUnitRequest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection =
                            (HttpURLConnection) new URL(adUnitRequest.getTrackingUrl()).openConnection();
                    try {
                        // Asking for the response code is what sends the request; the body is
                        // never read, and disconnect in finally releases the connection even when
                        // this throws.
                        connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Appodeal.logError(e);
                }
            }
        }).start();
    }
}
