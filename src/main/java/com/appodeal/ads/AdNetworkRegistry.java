/*
 * Tracks ad network adapters by name. loadNetwork either downloads the file named after the
 * network and checks it afterwards, or checks it at once, and registers the adapter when its
 * required classes are present. markLoaded later retires the name and its adapter. A name that is
 * already loaded is recorded in skippedConfigs instead of being processed again.
 */
package com.appodeal.ads;

import android.content.Context;

import com.appodeal.ads.utils.ClassRegistry;
import com.appodeal.ads.utils.DownloadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class AdNetworkRegistry {
    protected Set<AdNetwork> networks = new HashSet<>();
    private Set<String> loadedNames = new HashSet<>();
    private Set<String> pendingNames = new HashSet<>();
    protected Set<NetworkParams> skippedConfigs = new HashSet<>();

    /**
     * A null adapter from createNetwork is ignored, and any exception during creation or
     * registration is logged instead of propagating.
     */
    private void registerNetwork(final NetworkParams params) {
        try {
            AdNetwork network = params.createNetwork();
            if (network != null) {
                networks.add(network);
                network.logSdkVersion();
                ClassRegistry.classNames.addAll(
                        Arrays.asList(network.getClassNames()));
            }
        } catch (Exception e) {
            Appodeal.logError(e);
        }
    }

    /**
     * Networks whose required classes are present are registered. Otherwise an enabled config is
     * reported by log and toast, and a disabled one is recorded in skippedConfigs.
     */
    private void handleConfig(final Context context, final NetworkParams params) {
        if (AppUtils.areClassesAvailable(params.getRequiredClasses())) {
            registerNetwork(params);
        } else if (params.isEnabled()) {
            String message = String.format("ERROR: %s not found", AppUtils.getDisplayName(params.getName()));
            Appodeal.log(message);
            AppUtils.showToast(context, message);
        } else if (!params.isEnabled()) {
            skippedConfigs.add(params);
        }
    }

    public AdNetwork getNetworkByName(String name) {

        // A linear scan that returns the first match in set iteration order, or null when no
        // adapter has that name.
        for (AdNetwork adNetwork : networks) {
            if (adNetwork.getName().equals(name)) {
                return adNetwork;
            }
        }

        return null;
    }

    abstract AdNetworkRegistry createRegistry(Context context);

    public Set<AdNetwork> getNetworks() {
        return networks;
    }

    /**
     * The name stays in pendingNames after handleConfig; only markLoaded removes it.
     */
    void loadNetwork(final Context context, final NetworkParams params) {
        if (!loadedNames.contains(params.getName())) {
            pendingNames.add(params.getName());
            if (AppUtils.isFileAvailable(context, params.getName())) {
                DownloadHelper.download(
                        context,
                        String.format("%s.dx", params.getName()),
                        params.getRequiredClasses(),
                        new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because markLoaded may have run for this name
                                // while the download was in progress.
                                if (!loadedNames.contains(params.getName())) {
                                    handleConfig(context, params);
                                } else {
                                    skippedConfigs.add(params);
                                }
                            }
                        });
            } else {
                handleConfig(context, params);
            }
        } else {
            skippedConfigs.add(params);
        }
    }

    ArrayList<String> getPendingNames() {
        return new ArrayList<>(pendingNames);
    }

    /**
     * If no adapter has this name, getNetworkByName returns null and the set is left unchanged.
     */
    void markLoaded(String networkName) {
        loadedNames.add(networkName);
        pendingNames.remove(networkName);
        networks.remove(getNetworkByName(networkName));
    }

    public Set<NetworkParams> getSkippedConfigs() {
        return skippedConfigs;
    }

    boolean isLoaded(String name) {
        return loadedNames.contains(name);
    }
}
