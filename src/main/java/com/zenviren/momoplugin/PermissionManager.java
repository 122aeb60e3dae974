package com.zenviren.momoplugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

/**
 * Static helpers that act on Unity's current activity.
 */
public class PermissionManager {
    public static void RequestPermission(String permissionStr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // if build is Marshmallow or later
            if (!HasPermission(permissionStr)) { // permission has not been granted
                // Request code 0 comes back in the activity's permission result callback.
                UnityPlayer.currentActivity.requestPermissions(new String[]{permissionStr}, 0); // request this permission
            }
        }
    }

    public static boolean HasPermission(String permissionStr) {
        // Below API 23, permissions are granted at install, so they count as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // if build is Marshmallow or later
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            return context.checkCallingOrSelfPermission(permissionStr) == PackageManager.PERMISSION_GRANTED; // is it granted?
        } else {
            return true; // no permission model
        }
    }
}
