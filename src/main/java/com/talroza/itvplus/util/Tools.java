/*
 * Device helpers: the box's MAC address read from its network interfaces, a connectivity check,
 * and the Android ID. isInternetAvailable uses the Context stored by setContext, so setContext
 * must be called before it.
 */
package com.talroza.itvplus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.NetworkInterface;

public class Tools {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /**
     * The MAC address of the wired interface, else of the wireless one, as "AA:BB:CC:DD:EE:FF";
     * empty when neither has one.
     */
    public static String getMacAddress() {
        try {
            // eth0 is tried before wlan0, so a box with both interfaces reports its wired address.
            for (String name : new String[]{"eth0", "wlan0"}) {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
                // An interface that doesn't exist or gives no hardware address is skipped, and the
                // next name is tried.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits, with colons between bytes.
                    // Negative bytes print unsigned, so bytes 0x0A and -1 give 0A:FF.
                    builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and so false.
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Takes its own Context argument rather than the stored one, so it doesn't depend on
        // setContext.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
