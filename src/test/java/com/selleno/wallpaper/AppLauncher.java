package com.selleno.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.activity.MainActivity;
import com.selleno.wallpaper.activity.StartActivity;
import com.selleno.wallpaper.activity.VipActivity;
import com.selleno.wallpaper.activity.WallPaparsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.manager.CategoryCache;

/**
 * The start (README): Robolectric as the host creates SlimeApplication and StartActivity against
 * the stub server and billing stand-in (AppTestBase), lets the splash and attribution time pass, and
 * prints what the app shows. Run with -Dtest=AppLauncher; the plain test run leaves it out.
 */
public class AppLauncher extends AppTestBase {
    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SlimeApplication.AF_TIMEOUT_MILLIS));
        await(() -> SlimeApplication.instance.flyerInitCompleted && !CategoryCache.getInstance().loading);
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("Routed to: " + next.getComponent().getShortClassName());
        if (next.getComponent().getClassName().equals(VipActivity.class.getName())) {
            // The VIP prompt: the user closes it and leaves its dialog, which opens the home screen.
            VipActivity vip = Robolectric.buildActivity(VipActivity.class, next).setup().get();
            vip.findViewById(R.id.vip_button_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            vip.vipDialog.findViewById(R.id.btn_back).performClick();
            next = shadowOf(vip).getNextStartedActivity();
            System.out.println("Then: " + next.getComponent().getShortClassName());
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < home.categoryLists.getChildCount(); i++) {
            RecyclerView list = home.categoryLists.getChildAt(i).findViewById(R.id.category_list);
            System.out.println("Category " + CategoryCache.getInstance().categories.get(i).category + ": "
                    + list.getAdapter().getItemCount() + " wallpapers");
        }
        home.openWallpapers(home.categoryIds.get(0), 1);
        WallPaparsActivity pager = Robolectric.buildActivity(WallPaparsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        System.out.println("Pager on " + pager.category.category + ", selected index " + pager.mImgVp.getCurrentItem());
    }
}
