/*
 * Holds the wallpaper category list in memory, backed by a JSON file in the app's files directory
 * and by a bundled data.json asset. The constructor loads the list at once. getCategories returns
 * the in-memory list, or reads the cache file and then the asset, parsing with Gson.
 * refreshCategories fetches from the server, and CacheLoadListener stores and saves the result,
 * with the loading flag preventing overlapping requests.
 */
package app.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.model.Category;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import common.util.FileUtils;

public class CategoryCache {
  /**
   * True while a server load is in flight; it is set in refreshCategories and cleared by
   * CacheLoadListener on every outcome.
   */
  public boolean loading;
  public static CategoryCache instance;
  /**
   * Stays null until a parse or server load succeeds; while it is null, each getCategories call
   * reads the file and asset again.
   */
  public List<Category> categories = null;

  public static CategoryCache getInstance() {
    if (instance == null) {
      synchronized (CategoryCache.class) {
        if (instance == null) {
          instance = new CategoryCache();
        }
      }
    }
    return instance;
  }

  public List<Category> getCategories() {
    if (categories != null) {
      return categories;
    } else {
      String json;
      InputStream inputStream = null;
      File cacheFile = getCacheFile();
      // A read failure is treated the same as an empty cache.
      try (FileInputStream fileInputStream = new FileInputStream(cacheFile)) {
        // An empty or unreadable cache file gives empty or null json, which triggers the asset
        // fallback below.
        json = FileUtils.readText(fileInputStream);
      } catch (Exception e) {
        e.printStackTrace();
        json = null;
      }

      // No cached copy yet: fall back to the bundled asset
      if (TextUtils.isEmpty(json)) {
        Context context = SlimeApplication.instance;
        try {
          inputStream = context.getAssets().open("data.json");
          json = FileUtils.readText(inputStream);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          FileUtils.closeQuietly(inputStream);
        }
      }

      if (!TextUtils.isEmpty(json)) {
        Type categoryType = new TypeToken<ArrayList<Category>>() {
        }.getType();
        Gson gson = new Gson();

        try {
          // If parsing throws, categories stays null and the method falls through to return null.
          categories = gson.fromJson(json, categoryType);
          return categories;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Null is returned when neither source yields non-empty JSON or when parsing throws, so
      // callers must handle null.
      return null;
    }
  }

  public final File getCacheFile() {
    File filesDir = SlimeApplication.instance.getFilesDir();
    FileUtils.ensureDirectory(filesDir);
    File slimeCacheDir = new File(filesDir, "SlimeCache");
    FileUtils.ensureDirectory(slimeCacheDir);
    File cacheFile = new File(slimeCacheDir, "main_json_cache");
    // Each call rebuilds the path files/SlimeCache/main_json_cache, ensuring the directories and
    // the file before returning.
    FileUtils.ensureFile(cacheFile);

    return cacheFile;
  }

  public final void saveCategories(List<Category> categories) {
    Type categoryType = new TypeToken<ArrayList<Category>>() {
    }.getType();
    Gson gson = new Gson();
    // Serialised with the same ArrayList-of-Category type that getCategories parses, so the file
    // round-trips.
    String json = gson.toJson(categories, categoryType);

    File cacheFile = getCacheFile();
    FileWriter fileWriter;
    try {
      FileUtils.ensureFile(cacheFile);
      // FileWriter replaces the file's contents rather than appending, so the cache holds only the
      // latest list.
      fileWriter = new FileWriter(cacheFile);
      fileWriter.write(json);
      fileWriter.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * Loads the list from the server unless a load is already running; CacheLoadListener stores the
   * result, clears loading and posts WallpaperLoadedMessage.
   */
  public void refreshCategories() {
    if (loading) {
      return;
    }
    loading = true;
    app.network.ComicApi.getInstance().getCategories(new CacheLoadListener(this));
  }

  public CategoryCache() {
    // Loading in the constructor means the first getInstance call does file or asset I/O on the
    // calling thread.
    getCategories();
  }
}
