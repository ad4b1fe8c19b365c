/*
 * Plays a list of videos in turn on top of WallpaperPlayer. The base player is told not to replay
 * and to report each finished clip back here, and onComplete then moves to the next clip.
 * Auto-replay and the completion listener are intercepted, so they apply to the whole list rather
 * than to each clip.
 */
package com.selleno.wallpaper.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class WallpaperMultiPlayer extends WallpaperPlayer implements WallpaperPlayer.CompletionListener {

    public List<Uri> uris;
    public int index = -1;
    public WallpaperPlayer.CompletionListener playlistEndListener;
    public boolean repeat = true;

    public WallpaperMultiPlayer(Context context) {
        this(context, null);
    }

    public WallpaperMultiPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAutoReplay(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public void setOnCompletionListener(WallpaperPlayer.CompletionListener listener) {
        this.playlistEndListener = listener;
    }

    @Override
    public void onComplete() {
        // Example with three clips: finishing index 2 notifies playlistEndListener, then with
        // repeat on, playNext wraps to index 0. With repeat off, playback stops after the last
        // clip.
        if (index >= uris.size() - 1) {
            if (playlistEndListener != null) {
                playlistEndListener.onComplete();
            }
            if (!repeat) {
                return;
            }
        }
        playNext();
    }

    @Override
    public void setVideoUri(Uri uri) {
        // A null uri is ignored, leaving the current playlist playing.
        if (uri == null) {
            return;
        }
        List<Uri> list = new ArrayList<>();
        list.add(uri);
        setPlaylist(list);
    }

    public void setPlaylist(List<Uri> uris) {
        if (uris == null || uris.size() == 0) {
            return;
        }
        // The caller's list is kept as the same object, so later changes to it affect which clips
        // play.
        this.uris = uris;

        // The base player reports each finished clip here instead of replaying it
        super.setAutoReplay(false);
        super.setOnCompletionListener(this);
        // A new playlist starts at its first clip.
        index = -1;
        playNext();
    }

    public final void playNext() {
        if (uris == null || uris.size() == 0) {
            return;
        }

        index ++;
        // Past the end the index wraps to 0, so a one-clip list replays the same uri through the
        // base player.
        if (index >= uris.size()) {
            index = 0;
        }
        super.setVideoUri(uris.get(index));
    }

}
