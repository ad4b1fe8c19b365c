package com.selleno.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.selleno.wallpaper.activity.VipActivity;
import com.selleno.wallpaper.model.Property;
import com.selleno.wallpaper.model.User;
import com.selleno.wallpaper.timer.TimerAlertJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

import app.manager.AttributionTracker;
import app.manager.PropertyManager;
import app.manager.RatingManager;
import app.manager.UserManager;
import app.vip.DailyVipPrompt;
import app.wallpaper.common.util.PrefsStore;

public class DailyVipAndRatingTest extends AppTestBase {
    static final String LAST_SHOW = "slime_comic_last_show_time";

    static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static Intent runJob() {
        Robolectric.setupService(TimerAlertJobService.class).onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startSchedulesJobWhoseRunOpensVipOncePerDay() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler js = app.getSystemService(JobScheduler.class);
        JobInfo job = js.getPendingJob(2);
        assertEquals(TimerAlertJobService.class.getName(), job.getService().getClassName());
        assertEquals(30 * 60 * 1000L, job.getMinLatencyMillis());
        // first run: today is stored as already shown
        assertTrue(PrefsStore.getInstance().prefs.getLong(LAST_SHOW, 0) >= startOfToday());
        AttributionTracker.getInstance().onConversionDataSuccess(Collections.singletonMap("af_status", "Non-organic"));
        await(() -> SlimeApplication.instance.flyerInitCompleted && UserManager.getInstance().user != null);
        assertNull(runJob());
        // shown yesterday one second before midnight
        DailyVipPrompt.getInstance().lastShowTime = startOfToday() - 1000;
        js.cancelAll();
        Intent vip = runJob();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(8, vip.getIntExtra("source", 0));
        assertNotNull(js.getPendingJob(2));
        assertTrue(PrefsStore.getInstance().prefs.getLong(LAST_SHOW, 0) >= startOfToday());
        assertNull(runJob());
    }

    @Test
    public void promptNeedsInitShAqOffAndNonVip() {
        DailyVipPrompt prompt = DailyVipPrompt.getInstance();
        Property p = PropertyManager.getInstance().property;
        User user = new User();
        UserManager.getInstance().user = user;
        for (int blocked = 0; blocked <= 4; blocked++) {
            SlimeApplication.instance.flyerInitCompleted = blocked != 0;
            p.sh = blocked == 1 ? "shi" : "fou";
            p.aq = blocked == 2 ? "shi" : "fou";
            user.isVip = blocked == 3;
            prompt.lastShowTime = startOfToday() - 1000;
            prompt.showDailyVipIfNeeded();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("case " + blocked, blocked == 4, started != null);
            assertEquals(blocked == 4, prompt.lastShowTime >= startOfToday());
        }
    }

    @Test
    public void firstOpenAndFirstSaveOncePerDay() {
        RatingManager r = RatingManager.getInstance();
        assertTrue(r.isFirstOpenToday());
        assertFalse(r.isFirstOpenToday());
        assertTrue(r.tryMarkFirstSave());
        assertFalse(r.tryMarkFirstSave());
        // the stored day is another one: a new day begins and frees the first save again
        PrefsStore.getInstance().editor.putString("slime_wallpapar_today", "0-0").commit();
        assertTrue(r.isFirstOpenToday());
        assertTrue(r.tryMarkFirstSave());
    }

    @Test
    public void ratingChecksOffWhileShOnOrOnceRated() {
        RatingManager r = RatingManager.getInstance();
        PropertyManager.getInstance().property.sh = "shi";
        assertFalse(r.isFirstOpenToday());
        assertFalse(r.tryMarkFirstSave());
        PropertyManager.getInstance().property.sh = "fou";
        r.markRated();
        assertFalse(r.isFirstOpenToday());
        assertFalse(r.tryMarkFirstSave());
    }
}
