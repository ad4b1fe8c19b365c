/*
 * Declares the two Retrofit calls the network layer uses: a raw file download from any URL, and
 * the single entry POST that carries every API request.
 */
package app.network;

import com.selleno.wallpaper.network.model.EBody;
import com.selleno.wallpaper.network.model.EResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    @POST("/v1/entry")
    Call<EResponse> postEntry(@HeaderMap Map<String, String> headers, @Body EBody body);

}
