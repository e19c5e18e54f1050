/*
 * Keeps one lazily made instance tied to the application context. Its lookup checks three
 * providers in a fixed order and returns the first cached fix, without asking for a new one.
 */
package com.symetia.ecg.axd.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 上传时附带的位置: 取 GPS, 网络, 被动定位中最先有的上次定位结果
 */
public class LoactionUtils {
    private static LoactionUtils instance;
    private final LocationManager locationManager;

    private LoactionUtils(Context context) {
        // The application context keeps the singleton from holding on to whatever Activity was
        // passed in.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LoactionUtils getInstance(Context context) {
        // After the first call, the context passed in is ignored.
        if (instance == null) {
            instance = new LoactionUtils(context);
        }
        return instance;
    }

    /**
     * @return 上次定位结果; 没有定位或没有定位权限时为 null
     */
    @SuppressLint("MissingPermission")
    public Location getLngAndLat() {
        // Order wins over age: an hour-old GPS fix is returned before a minute-old network fix.
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        try {
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
