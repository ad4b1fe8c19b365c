/*
 * Shows wallpaper thumbnails in a RecyclerView, each with a selection mark, a download progress
 * frame and a VIP badge. The list is the caller's own object, held by reference, so the caller's
 * changes appear once the adapter is notified. A row click passes its position to the listener.
 * The caller moves the mark through setSelectedPosition, which redraws every row.
 */
package com.selleno.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.selleno.wallpaper.view.progress.SquareProgressView;

import java.util.List;

import app.ui.listener.OnIndexChangedListener;
import app.manager.UserManager;

public class WallPaparAdapter extends RecyclerView.Adapter {
    /**
     * Index of the marked row; it marks the first row until it is set.
     */
    public int selectedPosition = 0;
    public LayoutInflater inflater;
    public OnIndexChangedListener listener;
    public List<Wallpaper> wallpapers;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_wallpapars, parent, false);
        return new WallPaparHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final WallPaparHolder viewHolder = (WallPaparHolder) holder;
        // Reports the position given at bind time.
        viewHolder.itemView.setOnClickListener(view -> {
           listener.onIndexChanged(position);
        });
        try {
            Picasso.with(SlimeApplication.instance)
                    .load(wallpapers.get(position).getCover_url())
                    .into(viewHolder.item_wallpaper_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // INVISIBLE rather than GONE keeps the mark's layout space whether or not it shows.
        if (selectedPosition == position) {
            viewHolder.item_wallpaper_selected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_wallpaper_selected.setVisibility(View.INVISIBLE);
        }
        // Border width is 6 dp converted to pixels; with a density of 3.0 it is 18 px.
        viewHolder.progressbar.setBorder(true, 6 * SlimeApplication.instance.getResources().getDisplayMetrics().density);
        viewHolder.progressbar.setColor(Color.parseColor("#FFD100"));
        viewHolder.progressbar.setProgress(wallpapers.get(position).getProgress());
        // The frame hides at 0 and at 100, so it shows only while progress is strictly between
        // them. For example, 45 shows it and 100 hides it.
        if (wallpapers.get(position).getProgress() == 0 || wallpapers.get(position).getProgress() == 100) {
            viewHolder.progressbar.setVisibility(View.INVISIBLE);

        } else {
            viewHolder.progressbar.setVisibility(View.VISIBLE);
        }
        // A locked wallpaper shows the VIP badge to a non-VIP user.
        if (!UserManager.getInstance().isVip() && wallpapers.get(position).isIs_locked()) {
            viewHolder.vip_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vip_img.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public static class WallPaparHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_wallpaper_image)
        public ImageView item_wallpaper_image;
        @BindView(R.id.vip_img)
        public ImageView vip_img;
        @BindView(R.id.item_wallpaper_selected)
        public ImageView item_wallpaper_selected;
        @BindView(R.id.progressbar)
        public SquareProgressView progressbar;

        public WallPaparHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Redraws all rows, since both the previously marked row and the new one must change their
     * mark.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public WallPaparAdapter(Context context, List<Wallpaper> wallpapers, OnIndexChangedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.wallpapers = wallpapers;
    }
}
