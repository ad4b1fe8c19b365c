/*
 * The constructor builds the window and binds the three buttons. A click either closes the dialog,
 * passes the host activity to WallPaparsActivity.checkPermissionFor, or defers to the listener
 * that the host supplies.
 */
package com.selleno.wallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.activity.WallPaparsActivity;

import common.util.FileUtils;

/**
 * The More dialog of the wallpaper pager: save the current wallpaper or set it as live wallpaper.
 */
public class WallpaparSetDialog extends Dialog {

    @BindView(R.id.btn_back)
    public Button btn_back;

    @BindView(R.id.btn_save)
    public LinearLayout btn_save;

    @BindView(R.id.btn_set_as)
    public LinearLayout btn_set_as;

    /**
     * Must be a WallPaparsActivity: the Save button casts it, and any other context throws
     * ClassCastException.
     */
    public Context context;
    /**
     * Null until set; tapping Set As without it throws NullPointerException.
     */
    public OnSetListener listener;

    /**
     * Set up like VipDialog: no title, full screen, transparent, screen width minus 60dp.
     */
    public WallpaparSetDialog(Context context) {
        super(context, R.style.dialog_theme);
        this.context = context;
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_wallpapar_set);
        // Binding needs the content view already set.
        ButterKnife.bind(this);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width is the screen width less 60dp: on a 1080 px screen where 60dp is 180 px, the
        // dialog is 900 px wide.
        lp.width = SlimeApplication.instance.getResources().getDisplayMetrics().widthPixels
                - FileUtils.dpToPx(60.0f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @OnClick({R.id.btn_back, R.id.btn_save, R.id.btn_set_as})
    public void onViewClicked(View view) {
        // Only Back dismisses; Save and Set As leave the dialog open.
        switch (view.getId()) {
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.btn_save:
                WallPaparsActivity.checkPermissionFor((WallPaparsActivity) context);
                break;
            case R.id.btn_set_as:
                listener.onSetWallpaper();
                break;
        }
    }

    // Set by the hosting activity before each show.
    public interface OnSetListener {
        void onSetWallpaper();
    }
}
