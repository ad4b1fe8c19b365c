/*
 * Retrofit callback for a download. A successful response goes to a new BaseApi.DownloadTask on
 * the owner's single-thread executor. An HTTP error or network failure reports onDownloaded(false)
 * at once.
 */
package app.network;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadCallback implements Callback<ResponseBody> {

    public final File target;
    public final ProgressCallback listener;
    public final BaseApi owner;

    public DownloadCallback(BaseApi owner, File target, ProgressCallback listener) {
        this.owner = owner;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            // owner.new is needed because DownloadTask is an inner class of BaseApi.
            owner.new DownloadTask(response, target, listener).executeOnExecutor(owner.executor);
        } else if (null != listener) {
            listener.onDownloaded(false);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (null != listener) {
            listener.onDownloaded(false);
        }
    }
}
