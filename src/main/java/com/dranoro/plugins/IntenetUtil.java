/*
 * Maps the current default network to a short label for the game. An absent network, or one not
 * yet connected, gives "NONE". Wi-Fi and mobile get fixed labels, and any other type falls back to
 * the platform's own type name.
 */
package com.dranoro.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IntenetUtil {

    // Names the active connection ("WIFI", "MOBILE", …), or "NONE" when there is none.
    public static String GetNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return info.getTypeName();
        }
    }
}
