/*
 * Inflates the wallpaper play layout and, once the activity exists, makes sure the page's video is
 * available. For the first wallpaper with no cached video, a bundled asset is copied into the
 * cache. The cover is then loaded as a placeholder. A cached video plays at once; otherwise the
 * fragment reuses a queued download for the same URL or queues a new one. The fragment is cast to
 * WallPaparPlayFragment, so this only works for that subclass, and it registers with EventBus even
 * when there is no wallpaper.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.selleno.comic.wallpaper.R;
import com.squareup.picasso.Picasso;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.activity.WallPaparPlayFragment;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

import app.manager.DownloadQueue;
import app.manager.EventBus;
import app.manager.PropertyManager;
import common.util.FileUtils;

public abstract class WallpaperPlayFragmentBase extends Fragment {
    public View rootView;

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the XML root are not applied. The
        // fragment host attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_wall_papar_play, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WallPaparPlayFragment fragment = (WallPaparPlayFragment) this;
        if (fragment.wallpaper != null) {
            // 第一个壁纸且本地没有视频时，先复制内置视频
            if (fragment.wallpaperId == 0
                    && FileUtils.getCachedVideo(fragment.getContext(), fragment.wallpaper.getVideo_url()) == null) {
                // The asset depends on isAqEnabled and the source name. Slime always uses
                // slime_first.mp4. Cartoon uses cartoon_frist.mp4, or cartoon_frist_q.mp4 when
                // isAqEnabled is false. Any other source uses general_first.mp4, or
                // general_first_q.mp4 when it is false.
                String assetName;
                if (PropertyManager.getInstance().isAqEnabled()) {
                    if (fragment.sourceName.equals("Slime")) {
                        assetName = "slime_first.mp4";
                    } else if (fragment.sourceName.equals("Cartoon")) {
                        assetName = "cartoon_frist.mp4";
                    } else {
                        assetName = "general_first.mp4";
                    }
                } else if (fragment.sourceName.equals("Slime")) {
                    assetName = "slime_first.mp4";
                } else if (fragment.sourceName.equals("Cartoon")) {
                    assetName = "cartoon_frist_q.mp4";
                } else {
                    assetName = "general_first_q.mp4";
                }
                Context context = fragment.getContext();
                // requireNonNull throws NullPointerException if the fragment has no context.
                File file = FileUtils.getVideoCacheFile(Objects.requireNonNull(fragment.getContext()),
                        fragment.wallpaper.getVideo_url());
                // Writes to the same getVideoCacheFile path a download task for this URL would use.
                FileUtils.copyAsset(context, assetName, file);
            }
            // Failures while loading the placeholder are caught and printed, so they do not stop
            // the video lookup below.
            try {
                Picasso.with(SlimeApplication.instance).load(fragment.wallpaper.getCover_url())
                        .into(fragment.wallpaper_placeholder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This check runs again after the asset copy. When the copy succeeded, the first
            // wallpaper plays the copied file directly instead of starting a download.
            if (FileUtils.getCachedVideo(fragment.getContext(), fragment.wallpaper.getVideo_url()) == null) {
                DownloadQueue queue = DownloadQueue.getInstance();
                int position = fragment.wallpaperId;
                String videoUrl = fragment.wallpaper.getVideo_url();
                // 查找同一地址的已有下载任务
                Iterator<DownloadQueue.DownloadTask> iterator = queue.queue.iterator();
                DownloadQueue.DownloadTask task = null;
                // Scans the queue for a task with the same URL, so pages showing one video share
                // one download; the first match wins. Either the matched task or the new task ends
                // up in lastEvent.
                while (iterator.hasNext()) {
                    DownloadQueue.DownloadTask next = iterator.next();
                    if (next.url.equals(videoUrl)) {
                        task = next;
                        break;
                    }
                }
                if (task == null) {
                    DownloadQueue.DownloadTask last = queue.queue.size() > 0 ? queue.queue.getLast() : null;
                    // New ids continue from the last task in the queue: if the last id is 7, the
                    // new task gets 8, and an empty queue starts at 1.
                    int id = last != null ? last.id + 1 : 1;
                    task = queue.new DownloadTask();
                    task.id = id;
                    task.url = videoUrl;
                    task.position = position;
                    task.listener = null;
                    task.file = FileUtils.getVideoCacheFile(queue.context, videoUrl);
                    task.progress = 0L;
                    task.status = 0;
                    queue.queue.add(task);
                    // Added before startNextDownload so the queue sees the new task.
                    queue.startNextDownload();
                }
                fragment.lastEvent = task;
            } else {
                fragment.playCachedVideo();
            }
        }
        EventBus.getInstance().register(fragment);
    }
}
