/*
 * Gives a view pager one WallPaparPlayFragment per wallpaper, passing the page position, that
 * wallpaper and the shared category.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selleno.wallpaper.activity.WallPaparPlayFragment;
import com.selleno.wallpaper.model.Wallpaper;

import java.util.List;

public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {
    public List<Wallpaper> wallpapers;
    public String category;

    public WallpaperPagerAdapter(FragmentManager fm, List<Wallpaper> wallpapers, String category) {
        super(fm);
        // The list reference is stored, not copied, so later changes to it change getCount.
        this.wallpapers = wallpapers;
        this.category = category;
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Fragment getItem(int position) {
        return new WallPaparPlayFragment(position, wallpapers.get(position), category);
    }


}
