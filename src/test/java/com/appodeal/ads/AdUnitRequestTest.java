/*
 * Checks AdUnitRequest against one network built through AdNetworkRegistryTest helpers, under
 * Robolectric so that Android classes and log capture work. JUnit makes a new instance for each
 * test, so the request, the events list and the proxy listener start empty every time. The proxy
 * turns each listener call into a string in events, which lets tests compare the exact calls and
 * their order. Tracking reports go to a local HttpServer and logs to ShadowLog, and both are
 * polled with a timeout.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appodeal.ads.utils.AdRequestListener;
import com.appodeal.ads.utils.request.AdRequest;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdUnitRequestTest {
    private final AdNetwork network = AdNetworkRegistryTest.params("admob", true, "java.lang.String", "ok")
            .createNetwork();
    private final AdUnitRequest request = new AdUnitRequest(network);
    private final List<String> events = new ArrayList<>();

    /** Records each call as its method name and argument. */
    private final AdRequestListener listener = (AdRequestListener) Proxy.newProxyInstance(
            AdRequestListener.class.getClassLoader(), new Class<?>[]{AdRequestListener.class},
            (proxy, method, args) -> {
                // Methods without arguments give null args, so only the name is stored, and only
                // the first argument is kept: notifyShown(7) becomes "onShown 7".
                events.add(method.getName() + (args == null ? "" : " " + args[0]));
                return null;
            });

    @Test
    public void tracksAnAdFromResponseToReport() throws Exception {
        final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
        // The handler records method and URI, then answers 200 with length -1, meaning no body,
        // and closes the exchange.
        HttpServer server = AdNetworkRegistryTest.serve("/", exchange -> {
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        try {
            // Both flags are true so that the asserts below show parseFlags reads the "ad_watch"
            // and "complains" keys.
            request.parseFlags(new JSONObject("{\"ad_watch\":true,\"complains\":true}"));
            request.setListener(listener);
            request.setTrackingUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/track?id=7");
            request.notifyShown(7);
            request.sendReport();

            assertTrue(request.isAdWatched());
            assertTrue(request.hasComplaints());
            assertEquals(Arrays.asList("onShown 7"), events);
            // poll waits up to five seconds and gives null on timeout, so a missing hit fails the
            // assert instead of hanging; the query string must arrive unchanged.
            assertEquals("GET /track?id=7", hits.poll(5, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop(0);
        }
    }

    @Test
    public void parsesDefaultsWhenKeysAreAbsent() throws Exception {
        assertEquals(300, request.parseTimeout(new JSONObject("{\"tmax\":300}")));
        // A missing "tmax" key gives 0.
        assertEquals(0, request.parseTimeout(new JSONObject()));
        request.parseFlags(new JSONObject());
        assertFalse(request.isAdWatched());
        assertFalse(request.hasComplaints());
    }

    @Test
    public void notifiesListenerOnlyWhenSet() {
        // This call comes before any listener is set, and the one after setListener(null) comes
        // after it is cleared, so neither is recorded.
        request.notifyShown(1);
        request.setListener(listener);
        request.notifyShown(2);
        request.notifyClosed(2);
        request.notifyFinished();
        request.notifyFailed();
        request.notifyDismissed();
        request.setListener(null);
        request.notifyFailed();

        assertEquals(Arrays.asList("onShown 2", "onClosed 2", "onFinished", "onFailed", "onDismissed"), events);
    }

    @Test
    public void createsRequestHoldingItsArguments() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        JSONObject params = new JSONObject("{\"type\":\"banner\"}");

        AdRequest adRequest = request.createRequest(activity, params, "main");

        // assertSame shows the request holds the given objects themselves, not copies.
        assertSame(activity, adRequest.activity);
        assertSame(params, adRequest.requestParams);
        assertEquals("main", adRequest.adUnitName);
    }

    @Test
    public void logsBadTrackingUrl() throws Exception {
        request.setTrackingUrl("not a url");
        request.sendReport();
        // Waits up to 250 times 20 ms, about five seconds, for a log under the "Appodeal" tag; if
        // none arrives, get(0) below throws.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("Appodeal").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("Appodeal").get(0).type);
    }

    @Test
    public void availabilityNeedsApacheHttpUnlessAvailableByDefault() {
        // The override makes isAvailableByDefault false, so availability then hangs on
        // org.apache.http.
        AdNetwork notByDefault = new AdNetwork(AdNetworkRegistryTest.params("mopub", true, "x", "ok")) {
            @Override
            public boolean isAvailableByDefault() {
                return false;
            }
        };
        assertTrue(request.isAvailable());
        // The Android SDK 35 that the tests run on no longer ships org.apache.http.
        assertFalse(new AdUnitRequest(notByDefault).isAvailable());
    }

    @Test
    public void supportsEverySdkUntilAMaximumIsSet() {
        assertTrue(request.isSdkSupported());
        // The running level must not exceed the maximum: 35 passes at a maximum of 35, and fails
        // at 34.
        request.setMaxSdkVersion(35);
        assertTrue(request.isSdkSupported());
        request.setMaxSdkVersion(34);
        assertFalse(request.isSdkSupported());
    }
}
