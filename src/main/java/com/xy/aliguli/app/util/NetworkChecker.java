/*
 * Classifies connectivity by reading the Wi-Fi and mobile network states from the system
 * connectivity service, keeping both in public fields for callers to inspect after getNetworkType.
 */
package com.xy.aliguli.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    /**
     * Null when the service reports no network of that type.
     */
    public NetworkInfo.State wifiState = null;
    public android.net.NetworkInfo.State mobileState = null;
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public NetworkType getNetworkType() {
        NetworkType netType; 
        ConnectivityManager conMan = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        conMan.getActiveNetworkInfo();
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        this.wifiState = wifiInfo != null ? wifiInfo.getState() : null;
        this.mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        // Net effect: WIFI when Wi-Fi is CONNECTED; MOBILE only when both states exist, Wi-Fi is
        // not connected and mobile is; otherwise NONE, e.g. a missing Wi-Fi entry with mobile
        // connected gives NONE.
        if (this.wifiState == null || this.mobileState == null || NetworkInfo.State.CONNECTED == this.wifiState || NetworkInfo.State.CONNECTED != this.mobileState) {
            if (this.wifiState == null || this.mobileState == null || NetworkInfo.State.CONNECTED == this.wifiState || NetworkInfo.State.CONNECTED == this.mobileState) {
                if (this.wifiState == null || NetworkInfo.State.CONNECTED != this.wifiState) {
                    netType = NetworkType.NONE;
                } else {
                    netType = NetworkType.WIFI;
                }
            } else {
                netType = NetworkType.NONE;
            }
        } else {
            netType = NetworkType.MOBILE;
        }
        return netType;
    }

}
