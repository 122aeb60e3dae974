/*
 * Exercises the plugin's static calls under Robolectric, with a newly built activity placed in
 * UnityPlayer.currentActivity before each test. The country code is checked against a configured
 * locale, and permissions against the shadow application and activity. The market version is
 * checked against a local StoreServer whose address goes in the momo.market.url system property.
 * MarketVersionThread is also run directly so the messages it sends to a main-looper handler can
 * be collected.
 */
package com.zenviren.momoplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.*;

import market.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MomoPluginTest {
    private static final String CAMERA = "android.permission.CAMERA";

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void countryCodeIsTheLocalesCountry() {
        assertEquals("KR", MomoPlugin.GetCountryCode());
    }

    @Test
    public void hasPermissionOnlyOnceGranted() {
        assertFalse(PermissionManager.HasPermission(CAMERA));
        shadowOf(UnityPlayer.currentActivity.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionManager.HasPermission(CAMERA));
    }

    @Test
    public void requestPermissionAsksOnlyWhenNotGranted() {
        PermissionManager.RequestPermission(CAMERA);
        ShadowActivity.PermissionsRequest asked = shadowOf(UnityPlayer.currentActivity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        assertEquals(0, asked.requestCode);

        // Rebuilding the activity clears its last request, so the null check below passes only if
        // the granted case asks nothing.
        setUp();
        shadowOf(UnityPlayer.currentActivity.getApplication()).grantPermissions(CAMERA);
        PermissionManager.RequestPermission(CAMERA);
        assertNull(shadowOf(UnityPlayer.currentActivity).getLastRequestedPermission());
    }

    @Test
    public void marketVersionIsFetchedAgainAfterAFailureThenStored() throws Exception {
        StoreServer store = new StoreServer(Collections.singletonMap("com.example.game", "1.4.2"));
        System.setProperty("momo.market.url", store.url());
        // A package the server answers with 404 yields an empty string, while the first call for a
        // known package returns null before its answer has arrived.
        assertEquals("", MomoPlugin.GetMarketVersion("com.example.missing"));
        String version = MomoPlugin.GetMarketVersion("com.example.game");
        assertNull(version);
        // Polls up to 50 times at 100 ms, about five seconds, until the fetched version comes
        // back.
        for (int i = 0; i < 50 && !"1.4.2".equals(version); i++) {
            Thread.sleep(100);
            version = MomoPlugin.GetMarketVersion("com.example.game");
        }
        store.stop();
        assertEquals("1.4.2", version);
    }

    @Test
    public void threadSendsOnlyFailureForPageWithoutVersionOrStoreDown() throws Exception {
        StoreServer store = new StoreServer(Collections.singletonMap("com.example.game", ""));
        System.setProperty("momo.market.url", store.url());
        // An empty catalogue entry serves a page with no softwareVersion element, and the thread
        // sends only what 1 with empty text; once the server stops it sends the connection failure
        // text instead.
        assertEquals(Arrays.asList("1:"), runThread());
        store.stop();
        assertEquals(Arrays.asList("1:Cannot receive data."), runThread());
    }

    private static List<String> runThread() {
        final List<String> got = new ArrayList<>();
        new MarketVersionThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + ":" + msg.obj);
            }
        }, "com.example.game").run();
        // run() is called on the test thread, so the handler's messages wait in the main looper
        // until it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }
}
