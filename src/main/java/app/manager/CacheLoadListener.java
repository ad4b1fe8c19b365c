/*
 * Completion callback for the server category load started by CategoryCache.refreshCategories.
 * Every outcome clears the cache's loading flag and posts WallpaperLoadedMessage, but only success
 * replaces the in-memory list and writes it to the cache file.
 */
package app.manager;

import app.network.ResultCallback;
import com.selleno.wallpaper.model.Category;
import com.selleno.wallpaper.model.message.WallpaperLoadedMessage;

import java.util.List;

public class CacheLoadListener implements ResultCallback {
  public final CategoryCache cache;

  public CacheLoadListener(CategoryCache cache) {
    this.cache = cache;
  }

  @Override
  public void onSuccess(Object result) {
    List<Category> categories = (List<Category>) result;
    // loading is cleared before the message is posted, so a listener that calls refreshCategories
    // in response can start a new load.
    cache.loading = false;
    cache.categories = categories;
    cache.saveCategories(categories);

    EventBus.getInstance().post(new WallpaperLoadedMessage());
  }

  @Override
  public void onFailure() {
    cache.loading = false;
    EventBus.getInstance().post(new WallpaperLoadedMessage());
  }

  @Override
  public void onError(int code, String error) {
    cache.loading = false;
    EventBus.getInstance().post(new WallpaperLoadedMessage());
  }
}
