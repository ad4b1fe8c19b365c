/*
 * Sets horizontal gaps between RecyclerView items: 20dp before each item and another 20dp after
 * the last one. There is no vertical spacing.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import common.util.FileUtils;

public class WallpaperListDecoration extends RecyclerView.ItemDecoration {
    public int edgeSpacing;
    public int innerSpacing;

    public WallpaperListDecoration() {
        // 将 dp 转换为像素
        this.edgeSpacing = FileUtils.dpToPx(20f); // 左右两边 20dp
        this.innerSpacing = FileUtils.dpToPx(20f); // 项之间 20dp
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // 上下间距
        outRect.top = 0;
        outRect.bottom = 0;
        // Example with 2 items: position 0 gets left 20dp, and position 1 gets left 20dp and right
        // 20dp. Position 0 is tested first, so a one-item list gets no right gap. A view with
        // adapter position -1 falls into the else branch.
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
