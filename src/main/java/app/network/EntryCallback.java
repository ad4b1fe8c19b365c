/*
 * Turns the entry POST's reply into exactly one ResultCallback call. The outer code and data are
 * checked first. The data is then decrypted and parsed twice: once for the inner code and message,
 * then with Gson into Result of the requested type. Every path that neither succeeds nor reports a
 * server code ends in onFailure.
 */
package app.network;

import android.text.TextUtils;

import app.net.type.ParameterizedTypeImpl;

import com.google.gson.Gson;
import com.selleno.wallpaper.network.model.EResponse;
import com.selleno.wallpaper.network.model.EResponseToGson;
import com.selleno.wallpaper.network.model.Result;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EntryCallback implements Callback<EResponse> {

    public final BaseApi api;
    public final ResultCallback callback;
    public final Type type;

    public EntryCallback(BaseApi api, ResultCallback callback, Type type) {
        this.api = api;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onResponse(Call<EResponse> call, Response<EResponse> response) {
        api.logger.debug();
        if (response.isSuccessful()) {
            EResponse result = response.body();
            if (result != null) {
                // Only code 0 with data is decrypted. Any other case, including code 0 with empty
                // data, goes to onError with the outer code and message.
                if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                    final String data = api.decryptData(result.data);
                    api.logger.debug();

                    EResponseToGson eResult = null;
                    // A parse exception leaves eResult null, which falls through to onFailure.
                    try {
                        eResult = EResponseToGson.fromJSON(data);
                    } catch (Exception exp) {
                    }

                    if (null != eResult) {
                        if (0 != eResult.code) {
                            // The inner code goes out with the inner message.
                            callback.onError(eResult.code, !TextUtils.isEmpty(eResult.message) ? eResult.message : "empty");
                            return;
                        } else {
                            final Gson gson = new Gson();
                            // Builds Result<type> at runtime, e.g. Result<ArrayList<Category>> for
                            // the category list, so Gson fills data with the right type.
                            final ParameterizedTypeImpl tType = new ParameterizedTypeImpl(Result.class, new Type[]{type});
                            Result gResult = null;
                            try {
                                gResult = gson.fromJson(data, tType);
                            } catch (Exception e) {
                            }
                            if (null != gResult) {
                                // Code 0 with null data matches neither branch and falls through
                                // to onFailure, as does a Gson parse failure.
                                if (0 == gResult.code && null != gResult.data) {
                                    callback.onSuccess(gResult.data);
                                    return;
                                } else if (0 != gResult.code) {
                                    callback.onError(gResult.code, !TextUtils.isEmpty(gResult.message) ? gResult.message : "empty");
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    callback.onError(result.code, result.message);
                    return;
                }
            }
        }

        // Reached for HTTP errors, a null body, and any decode or parse case not handled above.
        callback.onFailure();
    }

    @Override
    public void onFailure(Call<EResponse> call, Throwable t) {
        api.logger.debug();
        callback.onFailure();
    }
}
