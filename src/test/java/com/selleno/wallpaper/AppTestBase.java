package com.selleno.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.BillingStandInService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import app.manager.AttributionTracker;
import app.manager.CategoryCache;
import app.manager.DeviceInfo;
import app.manager.DownloadQueue;
import app.manager.EventBus;
import app.manager.PropertyManager;
import app.manager.RatingManager;
import app.manager.UserManager;
import app.network.ComicApi;
import app.vip.DailyVipPrompt;
import app.vip.ScheduleHelper;
import app.wallpaper.common.util.PrefsStore;
import stub.api.WallpaperApiServer;

/**
 * The host's part for every test: the stub API server on this machine (the app's base-URL setting
 * points at it before SlimeApplication starts), the billing stand-in, media info for Robolectric's
 * MediaPlayer, and fresh app singletons for each test's new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static WallpaperApiServer server;
    public BillingStandInService billing;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new WallpaperApiServer();
            System.setProperty("wallpaper.api.base", server.start());
        }
    }

    @Before
    public void setUpHost() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        billing = BillingStandInService.register(RuntimeEnvironment.getApplication());
    }

    /** Runs after each test so the next test's SlimeApplication builds its singletons anew. */
    @After
    public void resetSingletons() {
        // Runs what the test left queued, e.g. ButterKnife's re-enabling of clicks.
        shadowOf(Looper.getMainLooper()).idle();
        PrefsStore.instance = null;
        PropertyManager.instance = null;
        UserManager.instance = null;
        CategoryCache.instance = null;
        DeviceInfo.instance = null;
        ComicApi.instance = null;
        DownloadQueue.instance = null;
        AttributionTracker.instance = null;
        RatingManager.instance = null;
        DailyVipPrompt.instance = null;
        ScheduleHelper.instance = null;
        EventBus.instance = null;
        EventBus.listeners.clear();
        FirebaseAnalytics.instance = null;
        server.orders.clear();
        server.requests.clear();
    }

    /** Idles the main looper until the condition holds (network answers arrive on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
