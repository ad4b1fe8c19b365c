/*
 * Splash screen that plays a launch video, then sends the user to the main screen or the
 * subscription screen once the app's attribution setup has finished and the 5.5 second delay has
 * passed. Either of two paths can make the move. The delayed task in initViews does it when setup
 * finished first. onEvent does it when setup finishes after the delay. openNextScreen checks the
 * setup flag again before routing, and sets the application-wide ready flag so that later visits
 * skip the video and route at once.
 */
package com.selleno.wallpaper.activity;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;

import app.ui.BaseActivity;
import app.manager.EventBus;
import app.manager.PropertyManager;
import app.manager.UserManager;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.model.message.AppsflyerInitFinishedMessage;
import com.selleno.wallpaper.view.WallpaperPlayer;

public class StartActivity extends BaseActivity implements EventBus.EventListener {
    @BindView(R.id.video_player)
    public WallpaperPlayer mPlayer;
    @BindView(R.id.iv_loading)
    public ImageView iv_loading;

    /**
     * Set only by the delayed task; onEvent reads it so that a setup message arriving early does
     * not cut the video short.
     */
    public boolean delayElapsed = false;
    public ObjectAnimator rotation;

    @Override
    public void prepareLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        iv_loading.setVisibility(View.INVISIBLE);
        // Registered before either branch so that an AppsflyerInitFinishedMessage sent during the
        // video is not missed; onDestroy unregisters.
        EventBus.getInstance().register(this);
        if (SlimeApplication.instance.ready) {
            openNextScreen();
        } else {
            mPlayer.setAutoReplay(false);
            mPlayer.setOnCompletionListener(() -> {
            });
            mPlayer.setVideoUri(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.raw.slime_launcher_video));
            // After 5500 ms, routes at once if setup is done; otherwise it shows the spinner,
            // which turns 360° every 2000 ms (180° per second) and restarts forever until
            // onDestroy cancels it.
            mPlayer.postDelayed(() -> {
                delayElapsed = true;
                if (SlimeApplication.instance.flyerInitCompleted) {
                    openNextScreen();
                } else {
                    iv_loading.setVisibility(View.VISIBLE);
                    rotation = ObjectAnimator.ofFloat(iv_loading, "rotation", 0f, 360f);
                    rotation.setDuration(2000);
                    rotation.setInterpolator(new LinearInterpolator());
                    rotation.setRepeatCount(ObjectAnimator.INFINITE);
                    rotation.setRepeatMode(ObjectAnimator.RESTART);
                    rotation.start();
                }

            }, 5500);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the user cannot leave the splash before routing.
        return;
    }

    public final void openNextScreen() {
        SlimeApplication application = SlimeApplication.instance;
        // Until setup is flagged complete this returns without routing; the setup message or a
        // later launch calls it again.
        if (!application.flyerInitCompleted) {
            return;
        }

        application.ready = true;
        // VIP users, and all users when the Sh property is on, go to MainActivity; the rest see
        // VipActivity with source 2, which that screen treats as a prompt source. finish then
        // removes the splash, so back from the next screen does not return here.
        if (PropertyManager.getInstance().isShEnabled() || UserManager.getInstance().isVip()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            VipActivity.start(this, 2);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        // The endless spinner would otherwise keep running and hold this screen's view.
        if (rotation != null) {
            rotation.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof AppsflyerInitFinishedMessage) {
            if (delayElapsed == true) {
                openNextScreen();
            }
        }
    }
}
