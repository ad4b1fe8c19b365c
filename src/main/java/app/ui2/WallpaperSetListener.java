/*
 * Handles the set action from WallpaparSetDialog. Non-VIP users are sent to the VIP screen. For
 * VIP users, the cached video of the current wallpaper becomes the live wallpaper and a
 * FirstSaveOrSetMessage is posted.
 */
package app.ui2;

import app.manager.EventBus;
import app.manager.UserManager;
import com.selleno.wallpaper.activity.WallPaparsActivity;
import com.selleno.wallpaper.model.message.FirstSaveOrSetMessage;
import com.selleno.wallpaper.service.VideoWallpaperService;
import com.selleno.wallpaper.view.WallpaparSetDialog;

import java.io.File;

import common.util.FileUtils;

public class WallpaperSetListener implements WallpaparSetDialog.OnSetListener {
    public final WallPaparsActivity activity;

    public WallpaperSetListener(WallPaparsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetWallpaper() {
        if (!UserManager.getInstance().isVip()) {
            WallPaparsActivity.openVipFor(activity);
            return;
        }

        File destFile = FileUtils.getCachedVideo(activity,
                activity.category.wallpapers.get(activity.currentIndex).getVideo_url());
        // A null file skips both setting the wallpaper and posting the event.
        if (null != destFile) {
            VideoWallpaperService.setLiveWallpaper(activity, destFile.getPath());
            EventBus.getInstance().post(new FirstSaveOrSetMessage());
        }
    }
}
