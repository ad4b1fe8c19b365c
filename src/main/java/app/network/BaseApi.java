/*
 * Sends every API call through one encrypted entry POST and streams downloads to disk. request
 * merges the query map with attribution values and has the native JNIUtils.startEncript pack
 * method, path, query and body pairs into one string. It then posts that string with a cached
 * User-Agent, and EntryCallback decrypts the reply through decryptData before handing typed
 * results to the ResultCallback. The inner DownloadTask writes download bodies to disk on the
 * single-thread executor.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import app.manager.AttributionTracker;
import app.manager.DeviceInfo;

import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.encode.JNIUtils;
import com.selleno.wallpaper.network.model.EBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.util.Logger;
import common.util.FileUtils;

public class BaseApi {
    public Logger logger;
    public ApiService service;
    /**
     * DownloadCallback runs each DownloadTask on this one thread, so downloads queue rather than
     * overlap.
     */
    public final ExecutorService executor;
    public Context context;

    public BaseApi(Context context) {
        logger = new Logger(getClass());

        this.context = context;
        // Each timeout is 20 seconds; a stalled connect, send or read fails the call and reaches
        // the callback's onFailure.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);

        // The base URL comes from the wallpaper.api.base system property, with a built-in default;
        // postEntry's path resolves against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("wallpaper.api.base", "https://api.wallpaper.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilder.build())
                .build();

        service = retrofit.create(ApiService.class);

        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Method and path travel only inside the encrypted string, because the HTTP call is always the
     * entry POST. type tells EntryCallback what to parse the reply's data field into.
     */
    public <T> void request(String path, String method,
                               Map<String, String> queryParams, Map<String, String> bodyParams,
                               ResultCallback<T> callback, Type type) {

        // A fresh map, so the attribution keys added below never alter the caller's map.
        final Map<String, String> allParams = new HashMap<>();
        if (null != queryParams) {
            allParams.putAll(queryParams);
        }

        // aq is always sent, with one of two values chosen by whether attribution status equals
        // Non-organic; it overwrites any aq the caller passed.
        allParams.put("aq", "Non-organic".equals(AttributionTracker.getInstance().status) ? "fou" : "shi");
        final String media_source = AttributionTracker.getInstance().mediaSource;
        if (!TextUtils.isEmpty(media_source)) {
            allParams.put("media", media_source);
        }

        logger.debug();

        // Each call gets 32 new random values in the range 0 to 99 for the native encoder.
        Random rd = new SecureRandom();
        int[] eArgs = new int[32];
        for (int i = 0; i < eArgs.length; i++) {
            eArgs[i] = rd.nextInt(100);
        }

        String strData = null;
        try {
            // If encryption throws, strData stays null and the body is still posted with its data
            // unset.
            strData = JNIUtils.startEncript(context, eArgs, "", method, path, toArray(allParams), toArray(bodyParams), new String[]{}, new int[]{}, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final EBody eBody = new EBody();
        if (!TextUtils.isEmpty(strData)) {
            eBody.data = strData;
        }

        logger.debug();

        final Map<String, String> headers = new HashMap<>();
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        final Context appContext = SlimeApplication.instance;
        // The user agent is built once and cached on DeviceInfo.
        if (deviceInfo.userAgent == null) {
            String versionCode = String.valueOf(1000070002);
            String versionName = FileUtils.getVersionName(appContext, appContext.getPackageName());
            String deviceId = deviceInfo.getDeviceId();
            // Result: the http.agent property, then android/WallpaperClient/1000070002/ followed
            // by the version name and the device ID.
            deviceInfo.userAgent = String.format("%s android/%s/%s/%s/%s", System.getProperty("http.agent"), "WallpaperClient",
                    versionCode, versionName, deviceId);
        }
        final String userAgent = deviceInfo.userAgent;
        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
            logger.debug();
        }
        // enqueue returns at once; on Android, Retrofit delivers the reply to EntryCallback on the
        // main thread.
        service.postEntry(headers, eBody).enqueue(new EntryCallback(this, callback, type));
    }

    public <T> void get(String path, Map<String, String> queryParams, ResultCallback<T> callback, Type type) {
        request(path, "GET", queryParams, null, callback, type);
    }

    /**
     * Flattens a map into alternating keys and values in iteration order, so {a=1, b=2} becomes
     * [a, 1, b, 2]. A null or empty map yields a zero-length array, never null.
     */
    public final String[] toArray(Map<String, String> map) {
        if (null == map || 0 == map.size()) {
            return new String[]{};
        }

        String[] array = new String[map.size() * 2];
        int i = 0;
        for (String key : map.keySet()) {
            array[i * 2] = key;
            array[i * 2 + 1] = map.get(key);
            i++;
        }
        return array;
    }

    /**
     * Base64-decodes the server string and passes the bytes to the native decoder. An empty decode
     * returns "" without calling it. The output becomes text in the platform default charset.
     */
    public final String decryptData(String data) {
        final byte[] b = Base64.decode(data, Base64.DEFAULT);

        if (b == null || b.length == 0) {
            return "";
        } else {
            byte[] tmp = JNIUtils.decodeServerData(context, b, b.length);
            return new String(tmp);
        }
    }

    /**
     * Copies a successful response body to target off the main thread. It reports percent
     * progress, then true or false, to the listener on the main thread.
     */
    public class DownloadTask extends AsyncTask<Void, Long, Boolean> {
        public Response<ResponseBody> response;
        public ProgressCallback listener;
        public File target;

        public DownloadTask(Response<ResponseBody> response, File target, ProgressCallback listener) {
            this.response = response;
            this.target = target;
            this.listener = listener;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            byte[] buffer = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            boolean success = true;

            // Download into a temporary file, then move it onto the target.
            ResponseBody body = response.body();
            File tmpFile = new File(target.getAbsolutePath() + ".downloading");
            FileUtils.deleteFile(tmpFile);

            try {
                buffer = new byte[4096];
                // contentLength is -1 when unknown; no percentage is reported then.
                long total = body.contentLength();
                long downloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(tmpFile);

                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    } else {
                        outputStream.write(buffer, 0, read);
                        downloaded += read;
                        if (total > 0) {
                            // For 2048 of 8192 bytes this gives 100 * 2048 / 8192 = 25;
                            // multiplying first keeps the long division from truncating to 0.
                            publishProgress(100 * downloaded / total);
                        }
                    }
                }

                outputStream.flush();
            } catch (Exception e) {
                // Any read or write error marks the download failed; the partial temp file is
                // deleted below and target is left as it was.
                success = false;
            } finally {
                FileUtils.closeQuietly(inputStream);
                FileUtils.closeQuietly(outputStream);
            }

            if (success) {
                // Only a complete file replaces target, and a failed rename makes the result
                // false.
                success = FileUtils.renameFile(tmpFile, target);
            } else {
                FileUtils.deleteFile(tmpFile);
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (null != listener) {
                listener.onDownloaded(result);
            }
        }

        @Override
        public void onProgressUpdate(Long[] values) {
            super.onProgressUpdate(values);
            if (null != listener) {
                listener.onProgress(values[0]);
            }
        }
    }
}
