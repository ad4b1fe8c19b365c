package com.selleno.wallpaper;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.selleno.wallpaper.model.User;
import com.selleno.wallpaper.network.model.EBody;
import com.selleno.wallpaper.network.model.EResponse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.manager.AttributionTracker;
import app.network.ComicApi;
import app.network.EntryCallback;
import app.network.ResultCallback;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class ApiEnvelopeTest extends AppTestBase {
    static class Rec implements ResultCallback<Object> {
        final List<String> calls = new ArrayList<>();
        Object data;
        public void onSuccess(Object result) { calls.add("success"); data = result; }
        public void onFailure() { calls.add("failure"); }
        public void onError(int code, String msg) { calls.add("error " + code + " " + msg); }
    }

    static Rec call(Consumer<Rec> request) {
        Rec rec = new Rec();
        request.accept(rec);
        await(() -> !rec.calls.isEmpty());
        return rec;
    }

    static JsonObject lastRequest(String path) {
        synchronized (server.requests) {
            JsonObject found = null;
            for (JsonObject r : server.requests) if (r.get("path").getAsString().equals(path)) found = r;
            return found;
        }
    }

    static List<String> answer(EResponse body) {
        Rec rec = new Rec();
        new EntryCallback(ComicApi.getInstance(), rec, User.class).onResponse(null, Response.success(body));
        return rec.calls;
    }

    static EResponse envelope(String inner) {
        EResponse e = new EResponse();
        e.data = Base64.getEncoder().encodeToString(inner.getBytes(StandardCharsets.UTF_8));
        return e;
    }

    @Test
    public void requestCarriesParamsAndAnswerReachesOnSuccess() {
        AttributionTracker.getInstance().status = "Non-organic";
        AttributionTracker.getInstance().mediaSource = "fb_ads";
        Rec rec = call(r -> ComicApi.getInstance().request("/v1/users/0", "GET",
                Collections.singletonMap("device_id", "dev-1"), Collections.singletonMap("note", "x"), r, User.class));
        assertEquals(List.of("success"), rec.calls);
        assertEquals("dev-1", ((User) rec.data).userId);
        JsonObject req = lastRequest("/v1/users/0");
        assertEquals("GET", req.get("method").getAsString());
        assertEquals(Map.of("device_id", "dev-1", "aq", "fou", "media", "fb_ads"), flat(req.getAsJsonObject("query")));
        assertEquals(Map.of("note", "x"), flat(req.getAsJsonObject("body")));
        assertTrue(req.get("user_agent").getAsString().contains(" android/WallpaperClient/1000070002/"));
    }

    static Map<String, String> flat(JsonObject o) {
        Map<String, String> m = new HashMap<>();
        o.entrySet().forEach(e -> m.put(e.getKey(), e.getValue().getAsString()));
        return m;
    }

    @Test
    public void failingAnswersReachOneErrorOrFailure() {
        ComicApi api = ComicApi.getInstance();
        AttributionTracker.getInstance().status = "Organic";
        // inner code not 0 (the server knows no such path); organic: aq "shi", no media
        assertEquals(List.of("error 404 no such path: /v1/nope"), call(r -> api.get("/v1/nope", null, r, User.class)).calls);
        assertEquals(Map.of("aq", "shi"), flat(lastRequest("/v1/nope").getAsJsonObject("query")));
        // outer code not 0: the server cannot read an envelope without data
        assertEquals(List.of("error 400 bad request"), call(r -> api.service.postEntry(Collections.emptyMap(), new EBody())
                .enqueue(new EntryCallback(api, r, User.class))).calls);
        // answers the server never gives: HTTP error, undecodable data, code 0 without data
        Rec rec = new Rec();
        new EntryCallback(api, rec, User.class).onResponse(null, Response.error(500, ResponseBody.create(null, "oops")));
        assertEquals(List.of("failure"), rec.calls);
        assertEquals(List.of("failure"), answer(envelope("not json")));
        assertEquals(List.of("failure"), answer(envelope("{\"code\":0,\"message\":\"ok\"}")));
    }
}
