/*
 * Tests AdNetworkRegistry.loadNetwork through DefaultNetworkRegistry. params builds NetworkParams
 * whose required class does or does not load, and whose createNetwork succeeds, returns null or
 * throws. Outcomes are read from the registry's lists, ClassRegistry, the Appodeal log tag and
 * toasts. The download test runs DownloadHelper against a loopback HttpServer and drains the main
 * looper until both configs are handled.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.appodeal.ads.utils.ClassRegistry;
import com.appodeal.ads.utils.DownloadHelper;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkRegistryTest {
    /**
     * PRESENT names a JDK class, so the availability check passes; MISSING names a class the test
     * classpath is expected to lack.
     */
    private static final String PRESENT = "java.lang.String";
    private static final String MISSING = "com.example.sdk.Missing";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdNetworkRegistry registry = new DefaultNetworkRegistry();

    /** mode: "ok" builds the adapter, "null" returns null, "throw" throws. */
    static NetworkParams params(String name, boolean enabled, String requiredClass, final String mode) {
        // The adapter class name is built from the network name, as in "com.example.x.Adapter",
        // and is what ClassRegistry should hold after a successful load; the built AdNetwork
        // reports version "1.2".
        return new NetworkParams(name, enabled, new String[]{"com.example." + name + ".Adapter"}, new String[0],
                Collections.<Pair<String, Pair<String, String>>>emptyList(), new String[0],
                new String[]{requiredClass}) {
            @Override
            public AdNetwork createNetwork() {
                if (mode.equals("throw")) {
                    throw new IllegalStateException("adapter failed");
                }
                return mode.equals("null") ? null : new AdNetwork(this) {
                    @Override
                    public String getSdkVersion() {
                        return "1.2";
                    }
                };
            }
        };
    }

    /**
     * Requires an exact match on the message text among every entry logged under the Appodeal tag
     * so far.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appodeal")) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** A server on this machine's loopback address; the caller stops it. */
    static HttpServer serve(String path, HttpHandler handler) throws java.io.IOException {
        // Port 0 lets the system choose a free port, which getAddress reports later; a backlog of
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    @Test
    public void loadsAdapterThroughAdManagerRegistry() {
        AdNetworkRegistry managerRegistry = AdManager.getInstance().registry;
        managerRegistry.loadNetwork(context, params("admob", true, PRESENT, "ok"));

        AdNetwork network = managerRegistry.getNetworkByName("admob");
        assertNotNull(network);
        assertTrue(managerRegistry.getNetworks().contains(network));
        assertTrue(ClassRegistry.classNames.contains("com.example.admob.Adapter"));
        // The expected log line shows the name with its first letter upper-cased, followed by the
        // version from getSdkVersion.
        assertTrue(logged("Admob sdk ver. 1.2"));
    }

    @Test
    public void missingClassesReportEnabledAndSkipDisabledNetworks() {
        // An enabled network whose required class is missing is reported both in the log and as a
        // toast with the same text.
        registry.loadNetwork(context, params("mopub", true, MISSING, "ok"));
        assertTrue(logged("ERROR: Mopub not found"));
        assertEquals("ERROR: Mopub not found", ShadowToast.getTextOfLatestToast());

        NetworkParams disabled = params("unity", false, MISSING, "ok");
        // A disabled one is skipped quietly: no error is logged, it is listed in
        // getSkippedConfigs, and nothing is registered.
        registry.loadNetwork(context, disabled);
        assertFalse(logged("ERROR: Unity not found"));
        assertEquals(Collections.singleton(disabled), registry.getSkippedConfigs());
        assertTrue(registry.getNetworks().isEmpty());
    }

    @Test
    public void failedAdapterCreationRegistersNothing() {
        // The throwing adapter's message is logged; neither it nor the null-returning one is
        // registered.
        registry.loadNetwork(context, params("applovin", true, PRESENT, "throw"));
        registry.loadNetwork(context, params("inmobi", true, PRESENT, "null"));

        assertTrue(registry.getNetworks().isEmpty());
        assertTrue(logged("adapter failed"));
    }

    @Test
    public void downloadsDexFileBeforeHandlingConfig() throws Exception {
        HttpServer server = serve("/vungle.dx", exchange -> {
            // The handler sends a three-byte body with a matching content length of 3.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("dex".getBytes("UTF-8"));
            exchange.close();
        });
        try {
            DownloadHelper.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Both networks are disabled with a missing required class, and a file named after
            // each already exists in the files directory.
            assertTrue(new File(context.getFilesDir(), "vungle").createNewFile());
            assertTrue(new File(context.getFilesDir(), "tapjoy").createNewFile());

            registry.loadNetwork(context, params("vungle", false, MISSING, "ok"));
            // tapjoy.dx is not served: the config is handled all the same.
            registry.loadNetwork(context, params("tapjoy", false, MISSING, "ok"));
            // Downloads run on worker threads and post onDone to the main looper, so each round
            // sleeps and then drains that looper, giving up after 200 rounds of 20 ms, about 4
            // seconds.
            for (int i = 0; i < 200 && registry.getSkippedConfigs().size() < 2; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running.
            server.stop(0);
        }
        assertEquals(2, registry.getSkippedConfigs().size());
        // Only the served file reaches disk; the unserved one fails before its output file is
        // opened, yet its config is still skipped.
        assertTrue(new File(context.getFilesDir(), "vungle.dx").exists());
        assertFalse(new File(context.getFilesDir(), "tapjoy.dx").exists());
    }

    @Test
    public void loadedNamesAreSkippedAndLeaveTheRegistry() {
        registry.loadNetwork(context, params("chartboost", true, PRESENT, "ok"));
        // A successfully loaded network's name is listed as pending until markLoaded is called.
        assertEquals(Collections.singletonList("chartboost"), registry.getPendingNames());

        // markLoaded takes the network out of the registry and the pending list, and a later load
        // under the same name is skipped instead of registered.
        registry.markLoaded("chartboost");
        assertNull(registry.getNetworkByName("chartboost"));
        assertTrue(registry.getPendingNames().isEmpty());

        NetworkParams again = params("chartboost", true, PRESENT, "ok");
        registry.loadNetwork(context, again);
        assertNull(registry.getNetworkByName("chartboost"));
        assertEquals(Collections.singleton(again), registry.getSkippedConfigs());
    }
}
