package com.selleno.wallpaper;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.selleno.wallpaper.model.message.AppsflyerInitFinishedMessage;

import app.manager.AttributionTracker;
import app.manager.CategoryCache;
import app.manager.DeviceInfo;
import app.manager.EventBus;
import app.manager.PropertyManager;
import app.manager.UserManager;
import app.vip.DailyVipPrompt;

/**
 * The start: wires attribution with its timeout, the first property, user, advertising id and
 * category loads, and the daily VIP job.
 */
public class SlimeApplication extends Application {
    // Placeholder; the real AppsFlyer dev key is not part of the source.
    public static final String AF_DEV_KEY = "AF_DEV_KEY_PLACEHOLDER";
    // Timeout for the first attribution status, the cap AttributionTracker puts on elapsed time.
    public static final long AF_TIMEOUT_MILLIS = 20 * 1000;

    public static SlimeApplication instance;

    // Set once StartActivity has routed; a later launch skips the video.
    public boolean ready;
    // Set when the property fetch that follows attribution has answered.
    public boolean flyerInitCompleted;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        final AttributionTracker tracker = AttributionTracker.getInstance();
        tracker.startTime = System.currentTimeMillis();
        tracker.requester = result -> {
            flyerInitCompleted = true;
            EventBus.getInstance().post(new AppsflyerInitFinishedMessage());
        };
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, tracker, this);
        AppsFlyerLib.getInstance().startTracking(this);
        if (TextUtils.isEmpty(tracker.status)) {
            // No status yet: report "Timeout" unless one arrives within 20 s.
            tracker.handler = new Handler(Looper.getMainLooper(), tracker);
            tracker.handler.sendEmptyMessageDelayed(0, AF_TIMEOUT_MILLIS);
        } else {
            PropertyManager.getInstance().fetchProperty(tracker.requester);
        }

        UserManager.getInstance().refreshUser(null);
        DeviceInfo.getInstance().fetchGaid(this, null);
        CategoryCache.getInstance().refreshCategories();
        DailyVipPrompt.getInstance().registerJobCallback();
        FacebookSdk.sdkInitialize(this);
    }
}
