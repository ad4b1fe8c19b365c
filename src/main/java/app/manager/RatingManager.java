/*
 * Tracks, through flags in preferences, a once-per-day first-open signal and a first-save signal.
 * Both checks return false when PropertyManager.isShEnabled is true or after markRated has run.
 * isFirstOpenToday is what clears the first-save flag, so tryMarkFirstSave returns true again only
 * after a new day has been recorded.
 */
package app.manager;

import java.util.Calendar;

import app.wallpaper.common.util.PrefsStore;

public class RatingManager
{

    public static RatingManager instance;

    public static RatingManager getInstance()
    {
        if (instance == null)
        {
            synchronized (RatingManager.class)
            {
                if (instance == null)
                {
                    instance = new RatingManager();
                }
            }
        }
        return instance;
    }

    /**
     * The flag is never cleared in this class, so both checks below return false from then on.
     */
    public void markRated()
    {
        PrefsStore prefsStore = PrefsStore.getInstance();
        prefsStore.editor.putBoolean("slime_wallpapar_had_rating", true);
        prefsStore.editor.commit();
    }

    public boolean isFirstOpenToday()
    {
        if (PropertyManager.getInstance().isShEnabled()) return false;

        if (!PrefsStore.getInstance().prefs.getBoolean("slime_wallpapar_had_rating", false))
        {
            String todayStr = PrefsStore.getInstance().prefs.getString("slime_wallpapar_today", "");
            Calendar today = Calendar.getInstance();

            // Calendar.MONTH is zero-based, so 5 March becomes "2-5"; any difference from the
            // stored string counts as a new day.
            String todayInfo = today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH);
            if (!todayStr.equals(todayInfo))
            {
                PrefsStore prefsStore = PrefsStore.getInstance();
                prefsStore.editor.putString("slime_wallpapar_today", todayInfo);
                prefsStore.editor.commit();
                // Clearing first_save_set lets tryMarkFirstSave return true once more after each
                // new day.
                PrefsStore resetStore = PrefsStore.getInstance();
                resetStore.editor.putBoolean("slime_wallpapar_first_save_set", false);
                resetStore.editor.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only on the first call after the flag was last cleared, including the very
     * first call, since the default is false. The commit persists the flag, so later calls return
     * false until isFirstOpenToday records a new day.
     */
    public boolean tryMarkFirstSave()
    {
        if (PropertyManager.getInstance().isShEnabled()) return false;

        if (!PrefsStore.getInstance().prefs.getBoolean("slime_wallpapar_had_rating", false))
        {
            if (!PrefsStore.getInstance().prefs.getBoolean("slime_wallpapar_first_save_set", false))
            {
                PrefsStore prefsStore = PrefsStore.getInstance();
                prefsStore.editor.putBoolean("slime_wallpapar_first_save_set", true);
                prefsStore.editor.commit();
                return true;
            }
        }
        return false;
    }

}
