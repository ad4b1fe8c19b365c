/*
 * Opens the VIP screen at most once per local calendar day. The last prompt time is kept in
 * preferences, and the constructor seeds it with the current time when none is stored, so no
 * prompt comes on that day. registerJobCallback schedules a job and installs showDailyVipIfNeeded
 * as ScheduleHelper's callback, which runs whenever the helper's handler gets a message.
 */
package app.vip;

import app.manager.PropertyManager;
import app.manager.UserManager;
import app.wallpaper.common.util.PrefsStore;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.activity.VipActivity;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyVipPrompt {
    public volatile static DailyVipPrompt instance;

    /**
     * Epoch milliseconds of the last prompt, mirrored in preferences.
     */
    public long lastShowTime;

    public DailyVipPrompt() {
        final long curTime = System.currentTimeMillis();
        this.lastShowTime = PrefsStore.getInstance().prefs.getLong("slime_comic_last_show_time", curTime);
        // Equality means the default was returned, so the seed value is stored now.
        if (curTime == lastShowTime) {
            PrefsStore store = PrefsStore.getInstance();
            store.editor.putLong("slime_comic_last_show_time", lastShowTime);
            store.editor.commit();
        }
    }

    public final void showDailyVipIfNeeded() {
        final SlimeApplication application = SlimeApplication.instance;
        // Prompts only after attribution setup has completed, with both property flags off and no
        // VIP status.
        if (application.flyerInitCompleted && !PropertyManager.getInstance().isShEnabled()
                && !PropertyManager.getInstance().isAqEnabled() && !UserManager.getInstance().isVip()) {
            final long time = System.currentTimeMillis();
            // Days are compared in local time, so 23:50 and 00:10 the next morning count as
            // different days.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            final String lastTimeStr = format.format(new Date(lastShowTime));
            final String currentTimeStr = format.format(new Date(time));
            if (lastTimeStr.equals(currentTimeStr)) {
                return;
            }

            lastShowTime = time;
            PrefsStore store = PrefsStore.getInstance();
            store.editor.putLong("slime_comic_last_show_time", lastShowTime);
            store.editor.commit();
            VipActivity.start(application, 8);
        }
    }

    /**
     * A message that reaches the handler before the callback is assigned finds none and does
     * nothing.
     */
    public void registerJobCallback() {
        ScheduleHelper.getInstance().scheduleJob(SlimeApplication.instance);
        ScheduleHelper.getInstance().callback = new ScheduleHelper.ScheduleCallback() {
            @Override
            public void run() {
                showDailyVipIfNeeded();
            }
        };
    }

    public static DailyVipPrompt getInstance() {
        if (instance == null) {
            synchronized (DailyVipPrompt.class) {
                if (instance == null) {
                    instance = new DailyVipPrompt();
                }
            }
        }
        return instance;
    }
}
