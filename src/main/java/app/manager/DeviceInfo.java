/*
 * Provides a process-wide holder for device identity. It keeps a persistent device ID, generated
 * once and stored in shared preferences, and an advertising ID fetched off the main thread.
 * fetchGaid builds a GaidTask whose background step queries AdvertisingIdClient. Its post-execute
 * step stores a non-empty result in the gaid field and then runs the wrapper callback. That
 * callback reports the first fetch's timing once, persists a non-empty ID and finally hands the ID
 * to the caller's callback.
 */
package app.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.selleno.wallpaper.SlimeApplication;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.listener.TypedCallback;
import app.util.DebugLog;
import app.util.Logger;
import app.wallpaper.common.util.PrefsStore;
import common.util.FileUtils;

public class DeviceInfo
{
    /**
     * Set once by getInstance; the null check outside the lock avoids taking the lock on every
     * call after creation.
     */
    public static DeviceInfo instance;

    /**
     * Created by fetchGaid as a cached thread pool on its first call and reused for every later
     * GaidTask.
     */
    public ExecutorService executor;
    public String cachedId;
    /**
     * Last non-empty advertising ID delivered by a GaidTask; stays null until one completes with a
     * value.
     */
    public String gaid;
    /**
     * In-memory copy of the persisted device ID, filled on the first getDeviceId call.
     */
    public String deviceId;
    // User-Agent header text, built once by BaseApi.request
    public String userAgent;

    public Logger logger = new Logger(DeviceInfo.class);


    public static DeviceInfo getInstance()
    {
        if (instance == null)
        {
            synchronized (DeviceInfo.class)
            {
                if (instance == null)
                {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the cached ID, else the one stored in preferences, else generates, stores and
     * returns a new one, so after the first commit the same value comes back across restarts. An
     * empty stored string counts as absent and triggers regeneration.
     */
    public String getDeviceId()
    {
        if (deviceId == null)
        {
            deviceId = PrefsStore.getInstance().prefs.getString("slime_wallpapar_device_id", "");
            if (TextUtils.isEmpty(deviceId))
            {
                // Build properties joined with underscores are the same on every unit of a model,
                // so the nanosecond clock appended below is what makes the result differ between
                // installs.
                String uuid = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s",
                        Build.BOARD, Build.BRAND, Build.DEVICE,
                        Build.DEVICE, Build.HARDWARE, Build.ID,
                        Build.MODEL, Build.PRODUCT, Build.USER);
                String uuidLog = "[DeviceUtil]uuid = " + uuid;
                String androidIdLog = "[DeviceUtil]androidId = " + null;

                String result = "";

                // The argument is the null literal, so isEmpty returns true and only the first
                // branch runs; result becomes the build string followed by the current
                // System.nanoTime value.
                if (TextUtils.isEmpty(null))
                {
                    result = DebugLog.newBuilder(uuid).append(System.nanoTime()).toString();
                }
                else
                {
                    result = uuid + "_" + null;
                }

                // Stays null if the digest lookup or UTF-8 encoding throws, which sends control to
                // the random fallback below.
                String hashed = null;
                try
                {
                    byte[] hash = null;
                    MessageDigest digest = null;
                    // MD5 yields 16 bytes, which the loop below turns into 32 lowercase hex
                    // characters.
                    digest = MessageDigest.getInstance("MD5");
                    digest.reset();
                    digest.update(result.getBytes("UTF-8"));
                    hash = digest.digest();
                    StringBuilder hex = new StringBuilder();
                    for (int i = 0; i < hash.length; i++)
                    {
                        // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives
                        // "ff". A value below 16, such as 10, gives "a", so a "0" is prepended to
                        // keep two characters per byte.
                        String h = Integer.toHexString(0xFF & hash[i]);
                        if (h.length() == 1)
                        {
                            hex.append("0");
                        }
                        hex.append(h);
                    }
                    hashed = hex.toString();
                }
                catch (Exception e)
                {
                }

                String idLog = "deviceId = " + hashed;
                logger.log();

                StringBuilder idBuilder;
                if (!TextUtils.isEmpty(hashed))
                {
                    idBuilder = DebugLog.newBuilder(hashed);
                }
                else
                {
                    // Fallback ID from a random UUID, Math.random and the clock, used only when
                    // hashing produced nothing.
                    idBuilder = new StringBuilder();
                    idBuilder.append(UUID.randomUUID().toString());
                    idBuilder.append(Math.random());
                    idBuilder.append(System.nanoTime());
                }

                // Both branches end with an underscore and the fixed number 1000070002 before
                // FileUtils.encode; its output is what gets cached and stored.
                String encode = FileUtils.encode(idBuilder.append("_").append(1000070002).toString());
                deviceId = encode;

                PrefsStore prefsStore = PrefsStore.getInstance();
                prefsStore.editor.putString("slime_wallpapar_device_id", deviceId);
                // commit writes synchronously, so the ID is on disk before getDeviceId returns.
                prefsStore.editor.commit();
            }
        }
        return deviceId;
    }

    /**
     * Logs first_gaid_duration only once per install: the persisted flag is set before the event
     * is built, so every later call returns at the first check.
     */
    public final void reportGaidDuration(long begin, String gaid)
    {
        if (PrefsStore.getInstance().prefs.getBoolean("slime_wallpapar_first_gaid_flag", false))
            return;

        PrefsStore prefsStore = PrefsStore.getInstance();
        prefsStore.editor.putBoolean("slime_wallpapar_first_gaid_flag", true);
        prefsStore.editor.commit();

        //taken time, second
        int duration = (int) (System.currentTimeMillis() - begin) / 1000;
        // The cast applies to the millisecond difference before dividing, so 3500 ms gives 3, and
        // 15000 ms gives 15, capped to 10. A backward clock of -2000 ms gives -2, reported as -1,
        // while -999 ms truncates to 0 and stays 0.
        if (duration > 10) duration = 10;
        else if (duration < 0) duration = -1;

        Map<String, String> params = new HashMap<String, String>();
        // The duration value is prefixed 0_ for a null or empty ID and 1_ otherwise, e.g. "1_3"
        // with result "1" for an ID found after 3 seconds.
        if (TextUtils.isEmpty(gaid))
        {
            params.put("duration", "0_" + duration);
            params.put("result", "0");
        }
        else
        {
            params.put("duration", "1_" + duration);
            params.put("result", "1");
        }
        FileUtils.logEvent(SlimeApplication.instance, "first_gaid_duration", params);
    }

    /**
     * begin is captured before the task is queued, so the reported duration covers waiting on the
     * executor as well as the lookup. The caller's callback, if not null, runs last and receives
     * null or empty when no ID was obtained.
     */
    public void fetchGaid(Context context, final TypedCallback<String> callback)
    {
        final long begin = System.currentTimeMillis();

        GaidTask task = new GaidTask(context.getApplicationContext(), new TypedCallback<String>()
        {
            @Override public void onResult(String id)
            {
                reportGaidDuration(begin, id);
                if (!TextUtils.isEmpty(id))
                {
                    PrefsStore prefsStore = PrefsStore.getInstance();
                    prefsStore.editor.putString("slime_wallpapar_gaid", id);
                    prefsStore.editor.commit();
                }
                if (callback != null)
                {
                    callback.onResult(id);
                }
            }
        });

        if (executor == null)
        {
            executor = Executors.newCachedThreadPool();
        }

        task.executeOnExecutor(executor);
    }

    /**
     * doInBackground runs on an executor thread, and onPostExecute runs on the main thread, where
     * the gaid field is updated before the callback fires.
     */
    public class GaidTask extends AsyncTask<Void, Void, String>
    {
        public Context context;
        public TypedCallback<String> callback;

        public GaidTask(Context context, TypedCallback<String> callback)
        {
            this.context = context;
            this.callback = callback;
        }

        @Override public String doInBackground(Void... params)
        {
            logger.log();
            String gaid = null;
            try
            {
                // Any exception from the lookup is printed and leaves gaid null, which the
                // callback chain treats as "no ID".
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                gaid = adInfo.getId();
                logger.log();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return gaid;
        }

        @Override public void onPostExecute(String gaid)
        {
            super.onPostExecute(gaid);
            // Empty results leave any earlier gaid value untouched, but the callback still
            // receives them.
            if (!TextUtils.isEmpty(gaid))
            {
                DeviceInfo.this.gaid = gaid;
            }
            if (callback != null)
                callback.onResult(gaid);
        }
    }
}
