/*
 * One ad request to a single network. It stores the tracking URL, price, ad id, raw JSON and the
 * flags parsed from the response, and forwards shown, closed, finished, failed and dismissed
 * events to an optional AdRequestListener. AdLoader.isCurrentAd matches a loader to a request by
 * tracking URL.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Build;

import com.appodeal.ads.utils.AdRequestListener;
import com.appodeal.ads.utils.ReportSender;
import com.appodeal.ads.utils.request.AdRequest;

import org.json.JSONObject;

public class AdUnitRequest {
    private AdNetwork network;
    private String name;
    private String trackingUrl;
    private JSONObject jsonData;
    protected String adId;
    private boolean finished;
    protected double price;

    private boolean complaints;
    private boolean adWatched;
    private AdRequestListener listener;
    private boolean hasMaxSdk = false;
    private int maxSdkVersion = 0;

    /**
     * The name starts as the network's name; for a null network it stays null until setName is
     * called.
     */
    public AdUnitRequest(AdNetwork network) {
        this.network = network;
        if (network != null) {
            this.name = network.getName();
        }
    }

    /**
     * Returns this object cast to the caller's type so calls can be chained on subclasses; picking
     * a type the object is not fails with ClassCastException at the call site.
     */
    public <T extends AdUnitRequest> T setFinished(boolean finished) {
        this.finished = finished;
        return (T) this;
    }

    public AdRequest createRequest(
            Activity activity, JSONObject requestParams, String adUnitName) {
        // Builds a new AdRequest on every call; nothing is kept here.
        return new AdRequest(activity, requestParams, adUnitName);
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Each notify method does nothing while no listener is set.
     */
    public void notifyShown(int hashCode) {
        if (listener != null) {
            listener.onShown(hashCode);
        }
    }

    public void setListener(AdRequestListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parsing extra data from json response
     */
    public void parseFlags(JSONObject jsonObject) {
        // Missing keys leave both flags false; the complaints flag reads the key spelled
        // complains.
        adWatched = jsonObject.optBoolean("ad_watch", false);
        complaints = jsonObject.optBoolean("complains", false);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Parse json response timeout
     */
    int parseTimeout(JSONObject jsonObject) {
        // Returns 0 when tmax is absent or not a number.
        return jsonObject.optInt("tmax", 0);
    }

    public String getName() {
        return name;
    }

    void notifyClosed(int hashCode) {
        if (listener != null) {
            listener.onClosed(hashCode);
        }
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    protected void setMaxSdkVersion(int sdkVersion) {
        this.hasMaxSdk = true;
        this.maxSdkVersion = sdkVersion;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public String getAdId() {
        return adId;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void sendReport() {
        ReportSender.send(this);
    }

    public boolean hasComplaints() {
        return complaints;
    }

    public boolean isAdWatched() {
        return adWatched;
    }

    public void onShow() {
    }

    void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    public void notifyFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    public void notifyDismissed() {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public double getPrice() {
        return price;
    }

    boolean isAvailable() {
        // True for networks available by default; otherwise true only when the
        // org.apache.http.HttpResponse class can be loaded. Requires a non-null network.
        return getNetwork().isAvailableByDefault()
                || AppUtils.areClassesAvailable(new String[]{"org.apache.http.HttpResponse"});
    }

    /**
     * True on every API level until setMaxSdkVersion is called. After that it is true on API levels
     * up to and including the maximum. Example: with 23, true on 23 and false on 24.
     */
    boolean isSdkSupported() {
        return !hasMaxSdk || Build.VERSION.SDK_INT <= maxSdkVersion;
    }

    JSONObject getJsonData() {
        return jsonData;
    }
}
