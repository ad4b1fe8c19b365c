/*
 * Keeps the user's profile, restored from JSON in preferences and refreshed from ComicApi.getUser.
 * A refresh writes the new JSON first and then reloads it through loadUser, so the in-memory user
 * matches the stored copy. When VIP status turns on, it posts a BecomeVipMessage on EventBus.
 */
package app.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selleno.wallpaper.model.User;
import com.selleno.wallpaper.model.message.BecomeVipMessage;

import app.ui.listener.OnItemActionListener;
import app.network.ComicApi;
import app.network.ResultCallback;
import app.wallpaper.common.util.PrefsStore;

public class UserManager
{
    public static UserManager instance;

    /**
     * Null until stored JSON exists; isVip treats null as not VIP.
     */
    public User user;

    public static UserManager getInstance()
    {
        if (instance == null)
        {
            synchronized (UserManager.class)
            {
                if (instance == null)
                {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public boolean isVip()
    {
        return user != null && user.isVip;
    }

    public UserManager()
    {
        loadUser();
    }

    /**
     * Leaves user unchanged when nothing is stored, so it never clears an already loaded user.
     */
    public void loadUser()
    {
        String json = PrefsStore.getInstance().prefs.getString("user_info", null);
        if (!TextUtils.isEmpty(json))
        {
            Gson gson = new Gson();
            user = gson.fromJson(json, User.class);
        }
    }

    public void refreshUser(final OnItemActionListener listener)
    {
        ComicApi.getInstance().getUser(new ResultCallback<User>()
        {
            @Override public void onSuccess(User result)
            {
                String log = "result = " + result;
                if (result != null)
                {
                    Gson gson = new Gson();
                    PrefsStore prefsStore = PrefsStore.getInstance();
                    prefsStore.editor.putString("user_info", gson.toJson(result));
                    prefsStore.editor.commit();

                    // The old state must be read before loadUser replaces user. Only a
                    // false-to-true change posts the message, so a refresh that keeps or removes
                    // VIP posts nothing.
                    boolean oldVipState = isVip();
                    loadUser();
                    boolean newVipState = isVip();
                    if (!oldVipState && newVipState)
                    {
                        EventBus.getInstance().post(new BecomeVipMessage());
                    }
                }

                // The listener gets the raw result, which can be null, on success, and null on
                // failure or error.
                if (listener != null)
                {
                    listener.onItemAction(result);
                }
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
        });
    }
}
