/*
 * A page that keeps a wallpaper, its id and a source name in its arguments, and restores them in
 * onCreate. When a matching download event reports success, it shows the cached video in the bound
 * player. Events arrive through onEvent from the shared EventBus, and the fragment unregisters
 * itself in onDestroy. Playback starts only for a DownloadTask whose id equals that of lastEvent,
 * and only while the wallpaper and both bound views are present.
 */
package com.selleno.wallpaper.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.model.Wallpaper;
import com.selleno.wallpaper.view.WallpaperPlayer;

import java.io.File;

import app.ui.WallpaperPlayFragmentBase;
import app.manager.DownloadQueue;
import app.manager.EventBus;
import common.util.FileUtils;

/**
 * A page showing one wallpaper. It starts the cached video when a matching download task reports
 * success.
 */
public class WallPaparPlayFragment extends WallpaperPlayFragmentBase implements EventBus.EventListener {

    @BindView(R.id.wallpaper_placeholder)
    public ImageView wallpaper_placeholder;
    @BindView(R.id.wallpaper_video)
    public WallpaperPlayer wallpaper_video;

    public int wallpaperId;
    public Wallpaper wallpaper;

    public String sourceName;

    /** For the system, which re-creates a page from its arguments. */
    public WallPaparPlayFragment() {
    }

    /**
     * Stores the values both in the fields and in the arguments Bundle. They survive when the
     * system recreates the fragment through the no-argument constructor, because onCreate reads
     * them back.
     */
    public WallPaparPlayFragment(int id, Wallpaper wallpaper,String sourceName) {
        this.wallpaper = wallpaper;
        this.wallpaperId = id;
        this.sourceName = sourceName;
        Bundle args = new Bundle();
        // The key "wallpapar_index" carries the id passed in, and onCreate reads it back into
        // wallpaperId.
        args.putInt("wallpapar_index", id);
        args.putParcelable(Wallpaper.EXTRA_NAME, wallpaper);
        args.putString("source", sourceName);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments to have been set, as the three-argument constructor does. With no
        // Bundle this line throws.
        wallpaperId = args.getInt("wallpapar_index");
        wallpaper = args.getParcelable(Wallpaper.EXTRA_NAME);
        sourceName = args.getString("source");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Plays the locally cached copy of the wallpaper's video. It returns without changing anything
     * when FileUtils finds no cached file.
     */
    public final void playCachedVideo() {
        File file = FileUtils.getCachedVideo(getContext(), wallpaper.getVideo_url());
        if (file == null) return;
        Uri uri = Uri.fromFile(file);
        // The player is made visible before its URI is set.
        wallpaper_video.setVisibility(View.VISIBLE);
        wallpaper_video.setVideoUri(uri);
    }

    @Override
    public void onEvent(Object event) {
        if (!(event instanceof DownloadQueue.DownloadTask)) return;
        if (wallpaper == null) return;
        // These checks cover events that arrive before the views are bound or after they are
        // cleared.
        if (wallpaper_placeholder == null) return;
        if (wallpaper_video == null) return;
        DownloadQueue.DownloadTask task =
                (DownloadQueue.DownloadTask) event;
        // Only handles tasks whose id equals the stored lastEvent's. While none is stored,
        // every event is ignored.
        if (this.lastEvent == null)
            return;
        if (this.lastEvent.id != task.id) return;
        if (task.status == DownloadQueue.DownloadTask.SUCCESS) {
            playCachedVideo();
        }
    }

    public DownloadQueue.DownloadTask lastEvent;

}
