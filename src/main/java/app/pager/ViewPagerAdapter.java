/*
 * Abstract base for pager adapters. Subclasses supply the page count, bind, destroy and match page
 * views, restore state, and wrap changes in startUpdate and finishUpdate.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
    public ViewPagerAdapter() {
        new DataSetObservable();
    }

    public abstract void destroyItem(ViewGroup viewGroup, int position, Object object);

    public abstract void finishUpdate(ViewGroup viewGroup);

    public abstract int getCount();

    public int getItemPosition() {
        return -1;
    }

    /**
     * Every page gets 1.0 unless a subclass overrides this.
     */
    public float getPageWidth() {
        return 1.0f;
    }

    public abstract void bindItem(ViewGroup viewGroup, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        synchronized (this) {
        }
    }

    public abstract void restoreState(Parcelable parcelable, ClassLoader classLoader);

    public abstract void startUpdate(ViewGroup viewGroup);
}
