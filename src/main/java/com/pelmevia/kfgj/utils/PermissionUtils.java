/*
 * Checks each permission first and calls back at once when all are held. Otherwise it registers a
 * one-use launcher with the activity's result registry and launches the system request. On the
 * answer it unregisters and reports accept or refuse. The context must be a ComponentActivity or
 * the cast fails.
 */
package com.pelmevia.kfgj.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions and answers through a callback: acceptPermission when all are
 * granted (at once if they already are), refusePermission otherwise. The context must be the
 * activity on screen.
 */
public class PermissionUtils {

    /**
     * Gives each registration a distinct key, so overlapping requests don't replace each other's
     * callback.
     */
    private static final AtomicInteger sRequests = new AtomicInteger();

    public interface PermissinCallBack {
        void acceptPermission();

        void refusePermission();
    }

    public static void requestPermissions(Context context, final PermissinCallBack callBack, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // Once any permission is missing this stays false; with no permissions passed it stays
            // true, and accept is called at once.
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.acceptPermission();
            return;
        }
        // A one-element array lets the callback reach the launcher, which exists only after
        // register returns.
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> request = ((ComponentActivity) context).getActivityResultRegistry()
                .register("permission" + sRequests.incrementAndGet(), new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // Unregistering first drops this key and callback from the registry after its
                    // single use.
                    launcher[0].unregister();
                    // An empty result, as when the request is cancelled, counts as a refusal.
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        callBack.acceptPermission();
                    } else {
                        callBack.refusePermission();
                    }
                });
        launcher[0] = request;
        request.launch(permissions);
    }
}
