/*
 * Keeps the wallpaper pager and the image list in step. When a page is selected, the activity's
 * current index and the adapter's selected position are set to it, and the list scrolls to that
 * item. Scroll callbacks are ignored.
 */
package app.ui2;

import androidx.viewpager.widget.ViewPager;

import com.selleno.wallpaper.activity.WallPaparsActivity;
import com.selleno.wallpaper.adapter.WallPaparAdapter;

public class WallPaparPageListener implements ViewPager.OnPageChangeListener {
    public final WallPaparsActivity activity;

    public WallPaparPageListener(WallPaparsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.currentIndex = position;
        WallPaparAdapter adapter = activity.adapter;
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        activity.mImgRecycler.smoothScrollToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
