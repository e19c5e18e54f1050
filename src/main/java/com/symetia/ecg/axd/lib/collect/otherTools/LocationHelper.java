/*
 * Builds a "longitude,latitude" string from the device's cached last known location. GPS is
 * preferred over the network provider. The listener does nothing itself; it only exists so that a
 * single network update can be requested, which refreshes the cache for later calls. If no
 * provider is enabled or no cached fix exists, "0.0,0.0" is returned.
 */
package com.symetia.ecg.axd.lib.collect.otherTools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * The lint check is only suppressed here. Without a location permission, LocationManager throws
 * SecurityException at runtime.
 */
@SuppressLint({"MissingPermission", "NewApi"})
public class LocationHelper {
    // The callbacks are empty. The resulting fix is read later through getLastKnownLocation, not
    // from here.
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public String getLocationString(Context context) {
        String coordString;

        // 获取到LocationManager对象
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        Location location = null;

        // Listing the enabled providers, using getProviders(true), is only for the verbose log.
        if (providers != null && providers.size() > 0) {
            for (int i = 0; i < providers.size(); i++) {
                Log.v("providers",providers.get(i));
            }

            // The network cache is read only when GPS is enabled but has no cached fix, or when
            // GPS is not enabled at all.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    // The update comes on the main thread, so any thread may call this. The result
                    // below is only the cached fix, so a first call may still yield zeros.
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location != null) {
                double latitude = location.getLatitude(); // 纬度
                double longitude = location.getLongitude(); // 经度
                // Longitude comes first. A fix at latitude 31.2 and longitude 121.5 gives
                // "121.5,31.2".
                coordString = longitude + "," + latitude;
            } else {
                // 0.0 + "," + 0.0 concatenates to "0.0,0.0", the same fallback used when no
                // provider is enabled.
                coordString = 0.0 + "," + 0.0;
            }
        } else {
            coordString = 0.0 + "," + 0.0;
        }
        return coordString;
    }
}
