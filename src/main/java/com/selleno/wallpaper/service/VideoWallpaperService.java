/*
 * setLiveWallpaper hands the video path to the engine only through PrefsStore, then asks the
 * system to pick this service. Each VideoEngine reads that stored path when its surface appears
 * and frees its player when the surface goes.
 */
package com.selleno.wallpaper.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.wallpaper.common.util.PrefsStore;

/**
 * Live wallpaper that plays the stored video file muted and looping.
 */
public class VideoWallpaperService extends WallpaperService {
    public static final String KEY_VIDEO_PATH = "live_wallpaper_video_path";

    /**
     * Stores the video path for the engine and opens the system's live-wallpaper chooser on this
     * service.
     */
    public static void setLiveWallpaper(Context context, String path) {
        PrefsStore store = PrefsStore.getInstance();
        // Committed synchronously before the chooser opens, so an engine started from it reads the
        // new path.
        store.editor.putString(KEY_VIDEO_PATH, path);
        store.editor.commit();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoWallpaperService.class));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    public class VideoEngine extends Engine {
        public MediaPlayer mediaPlayer;

        // Each new surface plays the path stored at that time.
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // One player per surface; onSurfaceDestroyed releases it.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(PrefsStore.getInstance().getString(KEY_VIDEO_PATH));
                mediaPlayer.setVolume(0f, 0f);
                mediaPlayer.setLooping(true);
                // prepareAsync returns at once; playback starts from the prepared callback.
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Any setup failure is only printed; the player stays assigned and is still
                // released with the surface.
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Nulled after release, so a repeated destroy does nothing.
                mediaPlayer = null;
            }
        }
    }
}
