/*
 * Sets horizontal gaps between RecyclerView items: 20dp before the first item, 10dp before each
 * later item and 20dp after the last one. Top and bottom stay 0.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import common.util.FileUtils;

public class WallpaperGridDecoration extends RecyclerView.ItemDecoration {
    public int edgeSpacing;
    public int innerSpacing;

    public WallpaperGridDecoration() {
        // 将 dp 转换为像素
        this.edgeSpacing = FileUtils.dpToPx(20f); // 左右两边 20dp
        this.innerSpacing = FileUtils.dpToPx(10f); // 项之间 10dp
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // 上下间距
        outRect.top = 0;
        outRect.bottom = 0;
        // Example with 3 items: position 0 gets left 20dp, position 1 gets left 10dp, and position
        // 2 gets left 10dp and right 20dp. Position 0 is tested first, so a single item gets only
        // the left 20dp. A view with adapter position -1 falls into the else branch.
        if (position == 0) {
            // 左边缘 20dp
            outRect.left = edgeSpacing;
            outRect.right = 0;
        } else {
            // 判断是否为最后一项
            int totalItems = parent.getAdapter().getItemCount();
            if (position == totalItems - 1) {
                outRect.left = innerSpacing;
                outRect.right = edgeSpacing;  // 右边缘 20dp
            } else {
                outRect.left = innerSpacing;
                outRect.right = 0;
            }

        }
    }
}
