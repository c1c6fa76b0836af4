/*
 * Connection kinds reported by NetworkChecker.getNetworkType; NONE covers every other state.
 */
package com.xy.aliguli.app.util;

public enum NetworkType {
    WIFI,
    MOBILE,
    NONE
}
