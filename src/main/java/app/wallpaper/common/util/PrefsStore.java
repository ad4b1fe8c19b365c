package app.wallpaper.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selleno.wallpaper.SlimeApplication;

/**
 * The app's one preferences file; callers write through the shared editor and commit.
 */
public class PrefsStore {
    public static PrefsStore instance;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public PrefsStore() {
        prefs = SlimeApplication.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    // null when the key was never stored
    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
