/*
 * Application-wide client for the concrete calls: the category list, order creation and the user
 * lookup. Each call builds a parameter map and goes through BaseApi.request. So each one travels
 * encrypted in the entry POST and ends in EntryCallback with its result type.
 */
package app.network;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.reflect.TypeToken;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.model.Category;
import com.selleno.wallpaper.model.Order;
import com.selleno.wallpaper.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.manager.DeviceInfo;
import app.manager.PropertyManager;
import app.wallpaper.common.util.PrefsStore;

public class ComicApi extends BaseApi {

    public static volatile ComicApi instance;

    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads. Its context is SlimeApplication.instance, taken at first use.
     */
    public static ComicApi getInstance() {
        if (instance == null) {
            synchronized (ComicApi.class) {
                if (instance == null) {
                    instance = new ComicApi();
                }
            }
        }
        return instance;
    }

    public ComicApi() {
        super(SlimeApplication.instance);
    }

    public void getCategories(ResultCallback<List<Category>> callback) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("version", "2");
        // The flag is inverted: 1 when isAqEnabled is false, 0 when it is true.
        queryParams.put("is_channel", !PropertyManager.getInstance().isAqEnabled() ? "1" : "0");

        // TypeToken keeps the ArrayList<Category> generic type so the data field parses as a list.
        final Type type = new TypeToken<ArrayList<Category>>(){}.getType();
        get("/v1/list/index", queryParams, callback, type);
    }

    /**
     * Order details go as body pairs of a POST, not query pairs. order_id, the attribution UID,
     * the device ID and the advertising ID are added only when non-empty.
     */
    public void createOrder(String token, String productId, String orderId, ResultCallback<Order> callback)
    {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("product_id", productId);
        queryParams.put("token", token);
        if (!TextUtils.isEmpty(orderId)) {
            queryParams.put("order_id", orderId);
        }

        String afid = AppsFlyerLib.getInstance().getAppsFlyerUID(SlimeApplication.instance);
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // The advertising ID is loaded from preferences the first time it is needed and cached on
        // DeviceInfo; if it is still empty it is left out.
        if (deviceInfo.gaid == null) {
            deviceInfo.gaid = PrefsStore.getInstance().getString("slime_wallpapar_gaid");
        }
        String gaid = deviceInfo.gaid;

        String deviceId = DeviceInfo.getInstance().getDeviceId();

        if (!TextUtils.isEmpty(afid))
        {
            queryParams.put("appsflyer_id", afid);
        }

        if (!TextUtils.isEmpty(deviceId))
        {
            queryParams.put("device_id", deviceId);
        }

        if (!TextUtils.isEmpty(gaid))
        {
            queryParams.put("advertising_id", gaid);
        }

        final String paramsMessage = "params=" + queryParams;

        request("/v1/android-orders", "POST", null, queryParams, callback, Order.class);
    }

    /**
     * Fetches the user from the fixed path /v1/users/0. Without a device ID, only the attribution
     * keys that request adds are sent.
     */
    public void getUser(ResultCallback<User> callback)
    {
        Map<String, String> queryParams = new HashMap<>();
        String id = DeviceInfo.getInstance().getDeviceId();
        if (!TextUtils.isEmpty(id))
        {
            queryParams.put("device_id", id);
        }
        get("/v1/users/0", queryParams, callback, User.class);
    }
}
