/*
 * Holds the app-wide Property settings, restored from a JSON copy in preferences at construction.
 * fetchProperty replaces them when the server returns a non-null result. Each such fetch writes
 * the new JSON back before swapping the in-memory object, so the next launch starts from the
 * latest values.
 */
package app.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.model.Property;

import java.util.HashMap;
import java.util.Map;

import app.ui.listener.OnItemActionListener;
import app.network.ComicApi;
import app.network.ResultCallback;
import app.wallpaper.common.util.PrefsStore;

public class PropertyManager
{
    public static PropertyManager instance;

    /**
     * Set by the constructor from stored JSON or to a default Property, and replaced only by a
     * non-null fetch result.
     */
    public Property property;

    public static PropertyManager getInstance()
    {
        if (instance == null)
        {
            synchronized (PropertyManager.class)
            {
                if (instance == null)
                {
                    instance = new PropertyManager();
                }
            }
        }
        return instance;
    }

    public PropertyManager()
    {
        String json = PrefsStore.getInstance().prefs.getString("global_property", null);
        if (!TextUtils.isEmpty(json))
        {
            Gson gson = new Gson();
            property = gson.fromJson(json, Property.class);
        }
        else
        {
            property = new Property();
        }
    }

    /**
     * True for any value except the exact literal "fou"; sh must be non-null, or equals throws a
     * NullPointerException.
     */
    public boolean isShEnabled()
    {
        //默认显示
        return !this.property.sh.equals("fou");
    }

    /**
     * Same rule as isShEnabled, applied to the aq field.
     */
    public boolean isAqEnabled()
    {
        //默认显示
        return !this.property.aq.equals("fou");
    }

    /**
     * Sends the cached version only when it is non-empty. The listener, if set, gets the result on
     * success (possibly null) or null on failure or error; the failure paths leave the cached
     * property unchanged.
     */
    public void fetchProperty(final OnItemActionListener listener)
    {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(this.property.version))
        {
            params.put("version", this.property.version);
        }
        ComicApi.getInstance().get("/v1/zhipei/juquan", params, new ResultCallback<Property>()
        {
            @Override public void onSuccess(Property result)
            {
                if (result != null)
                {
                    Gson gson = new Gson();
                    PrefsStore prefsStore = PrefsStore.getInstance();
                    prefsStore.editor.putString("global_property", gson.toJson(result));
                    prefsStore.editor.commit();

                    // Swapped after the write, and checkProperty runs on the new object with the
                    // application instance before the listener is called.
                    property = result;
                    property.checkProperty(SlimeApplication.instance);
                }

                if (listener != null)
                    listener.onItemAction(result);
            }

            @Override public void onFailure()
            {
                if (listener != null)
                    listener.onItemAction(null);
            }

            @Override public void onError(int code, String message)
            {
                if (listener != null)
                    listener.onItemAction(null);
            }
        }, Property.class);
    }
}
