package app.ui.adapter;

import com.selleno.wallpaper.model.Wallpaper;

import java.util.List;

import app.billing.BillingHelper;
import app.billing.PurchasesResult;

public class WallpaperListAdapter extends BillingHelper {
    public List<Wallpaper> wallpapers;
    public String category;

    public WallpaperListAdapter(PurchasesResult purchasesResult, List<Wallpaper> wallpapers, String category) {
        super(purchasesResult);
        // The list is stored as passed, so later changes to it change the count. A null list
        // throws.
        this.wallpapers = wallpapers;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }


}
