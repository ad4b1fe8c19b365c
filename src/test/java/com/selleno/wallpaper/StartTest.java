/*
 * Launches the start screen under Robolectric and checks when it shows loading and where it
 * routes. The first test launches before app init ends. The loading image appears only after 5.5
 * seconds of looper time. Once init and the fetch of /v1/users/0 complete, the screen finishes
 * into the VIP screen. The second test lets init end first, then checks the video, the ignored
 * back press, and routing by the sh property and VIP state.
 */
package com.selleno.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.selleno.wallpaper.activity.MainActivity;
import com.selleno.wallpaper.activity.StartActivity;
import com.selleno.wallpaper.activity.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.manager.AttributionTracker;
import app.manager.PropertyManager;
import app.manager.UserManager;
import com.selleno.wallpaper.model.User;

public class StartTest extends AppTestBase {
    @Test
    public void launchWaitsForInitThenRoutesToVipPrompt() {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity a = c.get();
        assertEquals(View.INVISIBLE, a.iv_loading.getVisibility());
        // Advancing the main looper by 5.5 seconds of fake time is what turns the loading image
        // visible; before that it stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(View.VISIBLE, a.iv_loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Init and the user request finish off the main thread, so both are polled rather than
        // asserted at once.
        await(() -> SlimeApplication.instance.flyerInitCompleted);
        await(() -> server.requests.stream().anyMatch(r -> r.get("path").getAsString().equals("/v1/users/0")));
        assertTrue(a.isFinishing());
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    static String next(StartActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchAfterInitRoutesHomeWhenShOnOrVipAndLaterLaunchSkipsVideo() {
        // The server hands out sh "shi" while init runs, and attribution must end as "Timeout";
        // the finally block restores "fou" even when an assert fails, so later launches see it.
        server.data.getAsJsonObject("property").addProperty("sh", "shi");
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            await(() -> SlimeApplication.instance.flyerInitCompleted);
            assertEquals("Timeout", AttributionTracker.getInstance().status);
        } finally {
            server.data.getAsJsonObject("property").addProperty("sh", "fou");
        }
        StartActivity a = start();
        assertNotNull(a.mPlayer.videoUri);
        // Back is ignored while the launch video plays: the screen must not finish.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(View.INVISIBLE, a.iv_loading.getVisibility());
        assertTrue(a.isFinishing() && SlimeApplication.instance.ready);
        assertEquals(MainActivity.class.getName(), next(a));

        // With sh "fou" and a VIP user, no video is set and home opens at once.
        PropertyManager.getInstance().property.sh = "fou";
        UserManager.getInstance().user = new User();
        UserManager.getInstance().user.isVip = true;
        StartActivity b = start();
        assertTrue(b.mPlayer.videoUri == null && b.isFinishing());
        assertEquals(MainActivity.class.getName(), next(b));

        // The same setup with a non-VIP user opens the VIP screen with source 2 instead.
        UserManager.getInstance().user.isVip = false;
        android.content.Intent i = shadowOf(start()).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("source", 0));
    }
}
