package com.selleno.wallpaper.timer;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.vip.ScheduleHelper;

/**
 * The 30-minute job: wakes ScheduleHelper's callback on the main looper, then schedules itself
 * again, since from N on the job runs only once.
 */
public class TimerAlertJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        ScheduleHelper.getInstance().handler.sendEmptyMessage(0);
        ScheduleHelper.getInstance().scheduleJob(this);
        // The work is handed to the main looper, so the job is already done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
