/*
 * Schedules a persisted job for TimerAlertJobService about 30 minutes out, and relays main-looper
 * handler messages to one replaceable callback. The handler uses this object as its
 * Handler.Callback, so any message posted to it runs callback.run on the main thread.
 */
package app.vip;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selleno.wallpaper.timer.TimerAlertJobService;

public class ScheduleHelper implements Handler.Callback{
    public volatile static ScheduleHelper instance;
    public Handler handler = new Handler(Looper.getMainLooper(), this);
    public ScheduleCallback callback;

    public void scheduleJob(Context context) {
        // With the fixed job ID 2, scheduling again replaces the pending job with that ID instead
        // of adding another.
        int jobId = 2;
        // 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes.
        long mills = 1000 * 60 * 30;

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null != scheduler) {
            JobInfo.Builder jobBuilder = new JobInfo.Builder(jobId, new ComponentName(context, TimerAlertJobService.class));
            // On Android N and later the job runs once after at least 30 minutes; on earlier
            // versions it repeats every 30 minutes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                jobBuilder.setMinimumLatency(mills);
            } else {
                jobBuilder.setPeriodic(mills);
            }

            // Persisted so the job stays scheduled across a reboot.
            jobBuilder.setPersisted(true);

            jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            jobBuilder.setRequiresCharging(false);
            scheduler.schedule(jobBuilder.build());
        }
    }

    public static ScheduleHelper getInstance() {
        if (instance == null) {
            synchronized (ScheduleHelper.class) {
                if (instance == null) {
                    instance = new ScheduleHelper();
                }
            }
        }
        return instance;
    }

    // Any message posted to the main-looper handler triggers the callback.
    @Override
    public boolean handleMessage(Message msg) {
        if (callback != null) {
            callback.run();
        }
        return true;
    }

    public interface ScheduleCallback {
        void run();
    }
}
