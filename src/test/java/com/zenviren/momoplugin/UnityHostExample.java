/*
 * Drives the plugin the way a game host would, printing each call with its result. System
 * properties choose the locale, the store's single catalogue entry, the permission and the package
 * to query. The permission is checked and requested once before it is granted and once after. The
 * market version is asked for once and then polled.
 */
package com.zenviren.momoplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import market.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start: does Unity's part and calls the plugin as a game's C# would (README). */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        if (System.getProperty("locale") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("locale"));
        }
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The store property holds package=version, split at the first equals sign only, so
        // "com.example.game=1.4.2" gives the package and 1.4.2.
        String[] entry = System.getProperty("store").split("=", 2);
        StoreServer store = new StoreServer(Collections.singletonMap(entry[0], entry[1]));
        System.setProperty("momo.market.url", store.url());
        String permission = System.getProperty("permission");
        String packageName = System.getProperty("package");

        System.out.println("GetCountryCode() -> " + MomoPlugin.GetCountryCode());
        checkAndRequest(permission);
        shadowOf(UnityPlayer.currentActivity.getApplication()).grantPermissions(permission);
        checkAndRequest(permission);

        String call = "GetMarketVersion(" + packageName + ") -> ";
        System.out.println(call + "\"" + MomoPlugin.GetMarketVersion(packageName) + "\"");
        String answer = null;
        for (int i = 0; i < 50 && answer == null; i++) {
            Thread.sleep(100);
            answer = MomoPlugin.GetMarketVersion(packageName);
        }
        // A null answer is printed bare so it can't be confused with a quoted version.
        System.out.println(call + (answer == null ? null : "\"" + answer + "\""));
        store.stop();
    }

    private static void checkAndRequest(String permission) {
        System.out.println("HasPermission(" + permission + ") -> " + PermissionManager.HasPermission(permission));
        ShadowActivity activity = shadowOf(UnityPlayer.currentActivity);
        ShadowActivity.PermissionsRequest before = activity.getLastRequestedPermission();
        PermissionManager.RequestPermission(permission);
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        // The last request is compared by reference with the one from before the call: the same
        // object, or null both times, means nothing new was asked.
        System.out.println("RequestPermission(" + permission + ") -> " + (asked == before ? "not asked"
                : "asked with code " + asked.requestCode));
    }
}
