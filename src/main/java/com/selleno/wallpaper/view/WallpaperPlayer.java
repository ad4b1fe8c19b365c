/*
 * Shows a muted video on a TextureView through a MediaPlayer that is rebuilt for each play.
 * preparePlayer needs a surface, a uri and no prepare in flight. The surface callbacks provide the
 * surface, setVideoUri provides the uri, and the prepared and error callbacks clear the in-flight
 * state. A uri set before the surface exists therefore starts once onSurfaceTextureAvailable
 * fires. onVideoSizeChanged scales the picture to fill the view, cropping and centring any
 * overflow.
 */
package com.selleno.wallpaper.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class WallpaperPlayer extends TextureView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {

    public Context context;
    public MediaPlayer mediaPlayer;
    public Uri videoUri = null;
    public Surface surface = null;
    public boolean preparing;
    public boolean autoReplay = true;
    public CompletionListener completionListener;
    public boolean surfaceReady;

    public WallpaperPlayer(Context context) {
        this(context, null);
    }

    public WallpaperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setSurfaceTextureListener(this);
    }

    public void setAutoReplay(boolean repeat) {
        this.autoReplay = repeat;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void release() {
        if (mediaPlayer != null) {
            // stop() throws while the player is still preparing or after an error; it is released
            // all the same.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
        // A released player's pending prepare never finishes, so the next prepare may go ahead.
        preparing = false;
    }

    public final void preparePlayer() {

        if (!surfaceReady) {
            return;
        }

        if (preparing) {
            return;
        }

        if (videoUri == null) {
            return;
        }

        try {
            // Any earlier player is discarded before a new one is built. The catch keeps a bad
            // data source from throwing out to callers, and preparing then stays false.
            release();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setVolume(0.0f, 0.0f);
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.prepareAsync();

            // The flag is set only after prepareAsync returns, so it is true only while a prepare
            // is actually under way.
            preparing = true;

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    // -- MediaPlayer.OnCompletionListener --------------------------------------------------------
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onComplete();
        }
        if (autoReplay) {
            // Replay rebuilds the whole player from videoUri instead of seeking back.
            preparePlayer();
        }
    }

    // -- MediaPlayer.OnErrorListener -------------------------------------------------------------
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A failed prepare never reaches onPrepared, so the flag is cleared here.
        preparing = false;
        // Returning false makes MediaPlayer call onCompletion next, so the listener and
        // auto-replay still run after an error.
        return false;
    }

    // -- MediaPlayer.OnPreparedListener ----------------------------------------------------------
    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        mp.start();
    }

    // -- MediaPlayer.OnVideoSizeChangedListener --------------------------------------------------
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        float videoWidth = width;
        float videoHeight = height;
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // The transform is skipped until both the video size and the view's laid-out size are
        // known.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // TextureView stretches the frame to the view. scaleX and scaleY undo that stretch,
        // additionalScale enlarges the frame until the tighter side fills the view, and the insets
        // centre the result. Example: a 1920x1080 video in a 1080x1920 view gives scaleX 1.778,
        // scaleY 0.5625 and additionalScale 1.778. The frame becomes about 3413 by 1920, and
        // insetX of about -1167 crops both sides evenly.
        float scaleX = videoWidth / viewWidth;
        float scaleY = videoHeight / viewHeight;

        float additionalScale;
        // Cross-multiplying compares aspect ratios without division. It is true when the video is
        // wider for its height than the view, so the height is matched and the width spills over.
        if (viewWidth * videoHeight < viewHeight * videoWidth) {
            additionalScale = viewHeight / videoHeight;
        } else {
            additionalScale = viewWidth / videoWidth;
        }

        float pivotX = 0;
        float pivotY = 0;

        float insetX = (viewWidth - scaleX * viewWidth * additionalScale) * 0.5f;
        float insetY = (viewHeight - scaleY * viewHeight * additionalScale) * 0.5f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        matrix.postScale(additionalScale, additionalScale, pivotX, pivotY);
        matrix.postTranslate(insetX, insetY);
        setTransform(matrix);
    }

    // -- TextureView.SurfaceTextureListener ------------------------------------------------------
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);

        surfaceReady = true;

        // A uri that arrived before the surface is prepared now.
        preparePlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        surfaceReady = false;

        surface.release();
        surface = null;
        release();
        // Returning true lets the TextureView release the SurfaceTexture itself once the player is
        // gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public interface CompletionListener {
        void onComplete();
    }

    public void setVideoUri(Uri uri) {
        this.videoUri = uri;
        // A prepare still pending for the previous uri is dropped.
        preparing = false;
        preparePlayer();
    }

}
