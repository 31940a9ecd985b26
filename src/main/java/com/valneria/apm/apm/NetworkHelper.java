/*
 * Classifies the active network as none (0), Wi-Fi (1), cellular (2) or other (3) from its
 * transport capabilities.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.valneria.apm.device.ApmLog;

public class NetworkHelper {
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_OTHER = 3;

    /**
     * The kind of the active network.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, the network passed here is null and the capabilities come
            // back null, which gives NONE.
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null) {
                return NETWORK_NONE;
            }
            // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports counts
            // as Wi-Fi; one with only Ethernet falls to OTHER.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NETWORK_WIFI;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return NETWORK_MOBILE;
            }
            return NETWORK_OTHER;
        } catch (Exception e) {
            ApmLog.warn("network type: " + e.getMessage());
            return NETWORK_NONE;
        }
    }
}
