/*
 * Feeds a RecyclerView with home wallpaper rows. Position 0 plays a bundled video resource, and
 * every other position shows a cover image that Picasso loads from that wallpaper's URL. A click
 * on any row reports the row's position to the listener. The list starts empty in the constructor
 * and is filled through replaceWallpapers, which swaps the contents in place and redraws all rows.
 */
package com.selleno.wallpaper.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selleno.comic.wallpaper.R;
import com.squareup.picasso.Picasso;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.model.Wallpaper;
import com.selleno.wallpaper.view.WallpaperPlayer;

import java.util.ArrayList;
import java.util.List;

import app.ui.listener.OnIndexChangedListener;

public class HomeWallPaparAdapter extends RecyclerView.Adapter {

    public Context context;
    public LayoutInflater inflater;
    public OnIndexChangedListener listener;
    public List<Wallpaper> wallpapers;
    /**
     * Raw resource id of the video played in row 0.
     */
    public int videoResId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_home_wallpapar, parent, false);
        return new HomeWallPaparHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HomeWallPaparHolder viewHolder = (HomeWallPaparHolder) holder;
        // The lambda captures the position passed at bind time, so a click reports that index.
        viewHolder.itemView.setOnClickListener(view -> {
            listener.onIndexChanged(position);
        });
        if (position == 0) { //使用默认资源
            viewHolder.wallpaper_cover.setVisibility(View.GONE);
            viewHolder.video_player.setVisibility(View.VISIBLE);
            String link = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.getPackageName() + "/" + videoResId;
            viewHolder.video_player.setVideoUri(Uri.parse(link));
        } else {
            viewHolder.wallpaper_cover.setVisibility(View.VISIBLE);
            viewHolder.video_player.setVisibility(View.GONE);
            // A recycled holder may have played the row 0 video, so the player is released
            // whenever the holder shows a cover instead.
            viewHolder.video_player.release();
            String url = wallpapers.get(position).getCover_url();
            try {
                Picasso.with(SlimeApplication.instance)
                        .load(url)
                        .into(viewHolder.wallpaper_cover);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public void replaceWallpapers(List<Wallpaper> wallpapers) {
        // A null or empty list leaves the current rows unchanged.
        if (wallpapers != null && !wallpapers.isEmpty()) {
            this.wallpapers.clear();
            this.wallpapers.addAll(wallpapers);
            notifyDataSetChanged();
        }
    }

    public static class HomeWallPaparHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.wallpaper_cover)
        public ImageView wallpaper_cover;
        @BindView(R.id.video_player)
        public WallpaperPlayer video_player;

        public HomeWallPaparHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Every holder's player loops its video.
            video_player.setAutoReplay(true);
        }
    }

    public HomeWallPaparAdapter(Context context, int videoResId, OnIndexChangedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.context = context;
        this.wallpapers = new ArrayList<>();
        this.videoResId = videoResId;
    }
}
