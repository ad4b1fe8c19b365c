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

public class StartTest extends AppTestBase {
    @Test
    public void launchWaitsForInitThenRoutesToVipPrompt() {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity a = c.get();
        assertEquals(View.INVISIBLE, a.iv_loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(View.VISIBLE, a.iv_loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        await(() -> SlimeApplication.instance.flyerInitCompleted);
        await(() -> server.requests.stream().anyMatch(r -> r.get("path").getAsString().equals("/v1/users/0")));
        assertTrue(a.isFinishing());
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
