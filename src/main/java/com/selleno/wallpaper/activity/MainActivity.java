/*
 * Rows are built from CategoryCache: fillLists runs once at startup and again on every
 * WallpaperLoadedMessage from the EventBus. It adds a row only for a category id not seen before
 * and otherwise refreshes the existing adapter. categoryIds and adapters are kept in step, so one
 * index finds both. A row tap carries the category id and row index into WallPaparsActivity.
 */
package com.selleno.wallpaper.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.adapter.HomeWallPaparAdapter;
import com.selleno.wallpaper.model.Category;
import com.selleno.wallpaper.model.message.WallpaperLoadedMessage;

import java.util.ArrayList;
import java.util.List;

import app.manager.CategoryCache;
import app.manager.EventBus;
import app.manager.PropertyManager;
import app.ui.BaseActivity;
import app.ui.decoration.WallpaperListDecoration;

/**
 * Home: one horizontal list per cached category, whose first row plays the category's bundled
 * video; a tap opens that category's pager on the tapped row.
 */
public class MainActivity extends BaseActivity implements EventBus.EventListener {

    @BindView(R.id.category_lists)
    public LinearLayout categoryLists;

    // One list per category id, in the order first seen.
    public List<Integer> categoryIds = new ArrayList<>();
    /**
     * Parallel to categoryIds: adapters.get(i) shows the category categoryIds.get(i).
     */
    public List<HomeWallPaparAdapter> adapters = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        // Registered here and unregistered in onDestroy, so events stop with the activity.
        EventBus.getInstance().register(this);
    }

    @Override
    public void initData() {
        fillLists();
    }

    /**
     * Adds a list for each category not shown yet and refills every list from the cache.
     */
    public final void fillLists() {
        List<Category> categories = CategoryCache.getInstance().getCategories();
        // An empty cache adds nothing; a later load event fills the lists.
        if (categories == null) return;
        for (Category category : categories) {
            int index = categoryIds.indexOf(category.id);
            // A new id appends both list entries at the same index, e.g. a third new category gets
            // index 2.
            if (index < 0) {
                index = categoryIds.size();
                categoryIds.add(category.id);
                adapters.add(addList(category));
            }
            // Runs for old and new categories alike, so reloads replace content without
            // duplicating rows.
            adapters.get(index).replaceWallpapers(category.wallpapers);
        }
    }

    public final HomeWallPaparAdapter addList(Category category) {
        // Inflated without attaching so the layout params come from the parent; addView attaches
        // it once the row is built.
        View row = getLayoutInflater().inflate(R.layout.item_home_category, categoryLists, false);
        ((TextView) row.findViewById(R.id.category_title)).setText(category.category);
        RecyclerView list = row.findViewById(R.id.category_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.addItemDecoration(new WallpaperListDecoration());
        // Captured for the tap lambda, so each row opens its own category.
        final int categoryId = category.id;
        HomeWallPaparAdapter adapter = new HomeWallPaparAdapter(this, getVideoResId(categoryId),
                index -> openWallpapers(categoryId, index));
        list.setAdapter(adapter);
        categoryLists.addView(row);
        return adapter;
    }

    // The bundled video of a category's first row.
    public static int getVideoResId(int categoryId) {
        switch (categoryId) {
            case Category.CATEGORY_ID_SLIME:
                return R.raw.vip_slime;
            case Category.CATEGORY_ID_CARTOON:
                // Checked only when a row is created, so a later change to the flag does not swap
                // an existing row's video.
                return PropertyManager.getInstance().isAqEnabled() ? R.raw.vip_cartoon_aq : R.raw.vip_cartoon;
            default:
                return R.raw.vip_wallpaper;
        }
    }

    public final void openWallpapers(int categoryId, int index) {
        Intent intent = new Intent(this, WallPaparsActivity.class);
        intent.putExtra("wallpapar_id", categoryId);
        intent.putExtra("wallpapar_index", index);
        startActivity(intent);
    }

    @Override
    public void onEvent(Object message) {
        if (message instanceof WallpaperLoadedMessage) {
            fillLists();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }
}
