/*
 * Tests, run under Robolectric, for the jobs the app starts with: attribution tracking, property
 * fetches, the home and category lists, the user's VIP state, the device id and the advertising
 * id. Each test drives the app's singletons against the base class's test server and reads results
 * from three places: the server's recorded requests (req), the in-memory analytics events (ev),
 * and the got and posted lists that callbacks and bus posts fill. Nulling a singleton's instance
 * makes the next getInstance build it again from storage, which checks what was persisted.
 * Start-up jobs run in the background, so settle and barrier fix the order in which their requests
 * and answers are seen.
 */
package com.selleno.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.activity.MainActivity;
import com.selleno.wallpaper.activity.WallPaparsActivity;
import com.selleno.wallpaper.adapter.HomeWallPaparAdapter.HomeWallPaparHolder;
import com.selleno.wallpaper.model.Category;
import com.selleno.wallpaper.model.Property;
import com.selleno.wallpaper.model.User;
import com.selleno.wallpaper.model.message.BecomeVipMessage;
import com.selleno.wallpaper.model.message.WallpaperLoadedMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import app.manager.*;
import app.network.ComicApi;
import app.wallpaper.common.util.PrefsStore;
import stub.gms.ShadowAdvertisingIdClient;

/** Attribution, property, home, category data, user and device id jobs, from SlimeApplication's start. */
public class JobsTest extends AppTestBase {
    /**
     * BUNDLED is the prefix that cover urls take when categories come from the app's bundled data
     * rather than the server (see the empty cache file case below).
     */
    static final String BUNDLED = "https://api.wallpaper.example/", PROP = "/v1/zhipei/juquan";
    /**
     * got collects callback answers in arrival order and posted collects bus messages. Both start
     * empty for each test, because JUnit builds a new instance per test.
     */
    List<Object> got = new ArrayList<>(), posted = new ArrayList<>();

    /**
     * Copying the synchronized list takes a locked snapshot, so background jobs that log while the
     * stream runs do not disturb it.
     */
    static List<Bundle> ev(String name) {
        return new ArrayList<>(FirebaseAnalytics.getInstance(null).events).stream()
                .filter(e -> e.name.equals(name)).map(e -> e.params).collect(Collectors.toList());
    }

    /**
     * Reads the first matching event only; with no such event, get(0) throws.
     */
    static String ev(String name, String key) {
        return ev(name).get(0).getString(key);
    }

    /**
     * Gives the query objects of the recorded requests for one path, in recorded order.
     */
    static List<JsonObject> req(String path) {
        return new ArrayList<>(server.requests).stream().filter(r -> r.get("path").getAsString().equals(path))
                .map(r -> r.getAsJsonObject("query")).collect(Collectors.toList());
    }

    /**
     * A HashMap is used because it accepts the null campaign that one test passes.
     */
    static Map<String, Object> conv(String status, String media, String campaign) {
        Map<String, Object> m = new HashMap<>();
        m.put("af_status", status);
        m.put("media_source", media);
        m.put("campaign", campaign);
        return m;
    }

    /** Lets the start's user, category and advertising-id answers land in this test, not the next. */
    @After
    public void settle() {
        // Without this wait, a start-up answer arriving late could fill got, posted or the events
        // of the next test.
        await(() -> UserManager.getInstance().user != null && !CategoryCache.getInstance().loading
                && !ev("first_gaid_duration").isEmpty());
    }

    /**
     * Waits until got holds exactly n answers.
     */
    void answers(int n) {
        await(() -> got.size() == n);
    }

    /** A property fetch of the test's own, sent after any that the calls before it made. */
    void barrier() {
        PropertyManager.getInstance().fetchProperty(got::add);
        answers(got.size() + 1);
    }

    /** Points the app's API at a closed port. */
    static void offline() {
        String base = System.getProperty("wallpaper.api.base");
        // The new ComicApi is built while the property names port 1, and the property is then
        // restored, so only this instance keeps the dead address.
        System.setProperty("wallpaper.api.base", "http://127.0.0.1:1");
        ComicApi.instance = new ComicApi();
        System.setProperty("wallpaper.api.base", base);
    }

    /** Sets a top-level entry of the server's data, returning the old one. */
    static JsonElement serve(String key, JsonElement value) {
        JsonElement old = server.data.get(key);
        server.data.add(key, value);
        return old;
    }

    /** Refreshes the categories while the server lists one slime wallpaper less. */
    static void refreshWithoutLastSlime() {
        // The deep copy takes the edit below, and the untouched original is put back in finally.
        JsonArray old = (JsonArray) serve("categories", server.data.get("categories").deepCopy());
        // Drops the fourth item of the first category, which leaves three, as the tests expect
        // afterwards.
        server.data.getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("items").remove(3);
        try {
            CategoryCache.getInstance().refreshCategories();
            await(() -> !CategoryCache.getInstance().loading);
        } finally {
            serve("categories", old);
        }
    }

    @Test
    public void conversionKeepsAttributionAndFetchesPropertyForRequester() {
        AttributionTracker t = AttributionTracker.getInstance();
        // Moving the start back by 23500 makes the elapsed time that appsflyer_track_time reports
        // come out as "20".
        t.startTime -= 23500;
        t.onConversionDataSuccess(conv("Non-organic", "fb", "c1"));
        await(() -> SlimeApplication.instance.flyerInitCompleted);
        JsonObject q = req(PROP).get(0);
        assertEquals("fou fb", q.get("aq").getAsString() + " " + q.get("media").getAsString());
        assertEquals("Non-organic 20 fb c1", ev("appsflyer_track_status", "af_status") + " "
                + ev("appsflyer_track_time", "af_status_time") + " " + ev("appsflyer_media_source", "media_source")
                + " " + ev("appsflyer_campaign", "campaign"));

        // Later conversion answers, including a failure, must not log time, status or failure
        // again, and must not change the kept attribution.
        t.onConversionDataSuccess(conv("Organic", "g", "c2"));
        t.onConversionDataFail("late");
        // Running 20 seconds of main-looper tasks lets any delayed fetch happen before the request
        // count below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        barrier();
        // Two requests: the one from the first conversion and the barrier's own.
        assertEquals(2, req(PROP).size());
        assertEquals(1, ev("appsflyer_track_time").size());
        assertEquals(1, ev("appsflyer_track_status").size());
        assertTrue(ev("appsflyer_track_failure").isEmpty());
        // A rebuilt tracker still reports the first conversion, so that conversion was stored.
        AttributionTracker.instance = null;
        t = AttributionTracker.getInstance();
        assertEquals("Non-organic fb c1", t.status + " " + t.mediaSource + " " + t.campaign);
    }

    @Test
    public void statusIsSetOnceThenOnlyRaisedToNonOrganic() {
        AttributionTracker t = AttributionTracker.getInstance();
        // Fetches the tracker asks for now answer into got.
        t.requester = got::add;
        t.onConversionDataFail("net down");
        assertEquals("Failure", t.status);
        assertEquals("net down", ev("appsflyer_track_failure", "failure_status"));
        assertEquals("Failure", ev("appsflyer_track_status", "af_status"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        t.onConversionDataFail("again");
        t.onConversionDataSuccess(conv("Organic", "", null));
        // After a failure, an Organic answer leaves the status as it was. An empty media source is
        // not kept, and both "" and null are logged as "empty".
        assertEquals("Failure", t.status);
        assertNull(t.mediaSource);
        assertEquals("empty empty", ev("appsflyer_media_source", "media_source") + " " + ev("appsflyer_campaign", "campaign"));
        assertEquals(1, ev("appsflyer_track_failure").size());

        // Non-organic still replaces Failure.
        t.onConversionDataSuccess(conv("Non-organic", "fb", "c"));
        assertEquals("Non-organic fb", t.status + " " + t.mediaSource);
        // Organic cannot lower Non-organic; raising it again logs a single status fix.
        t.reportStatus("Organic");
        t.reportStatus("Non-organic");
        assertEquals("Non-organic", t.status);
        assertEquals(1, ev("appsflyer_track_status_fix").size());
        assertEquals(1, ev("appsflyer_track_time").size());
        // By now the tracker's requester has been answered twice.
        answers(2);
        barrier();
        // Three requests: the two the tracker made plus the barrier's.
        assertEquals(3, req(PROP).size());
    }

    @Test
    public void propertyFetchSendsVersionAndStoresResult() {
        PropertyManager pm = PropertyManager.getInstance();
        barrier();
        // The first fetch sends no version. The second sends "7", taken from the first answer that
        // was stored.
        assertFalse(req(PROP).get(0).has("version"));
        // The callback receives the very object that the manager keeps.
        assertSame(got.get(0), pm.property);
        assertEquals("wallpaper.vip.year $59.99", pm.property.iapAqPid + " " + pm.property.vAqPrice);
        barrier();
        assertEquals("7", req(PROP).get(1).get("version").getAsString());
        PropertyManager.instance = null;
        Property stored = PropertyManager.getInstance().property;
        assertEquals("7 wallpaper.vip.week", stored.version + " " + stored.iapWeekPid);
    }

    @Test
    public void propertyDefaultsAndErrorsGiveNull() {
        PropertyManager pm = PropertyManager.getInstance();
        // The defaults are sh off and aq on; setting sh to "x" turns it on, and setting aq to
        // "fou" turns it off.
        assertFalse(pm.isShEnabled());
        assertTrue(pm.isAqEnabled());
        pm.property.sh = "x";
        pm.property.aq = "fou";
        assertTrue(pm.isShEnabled());
        assertFalse(pm.isAqEnabled());
        Property before = pm.property;
        // A number where an object should be makes the fetch answer null, just as an unreachable
        // server does below.
        JsonElement old = serve("property", new JsonPrimitive(0));
        try {
            barrier();
        } finally {
            serve("property", old);
        }
        offline();
        barrier();
        assertEquals(Arrays.asList(null, null), got);
        // Neither failure replaces the property that was already held.
        assertSame(before, pm.property);
    }

    @Test
    public void homeShowsListPerCategoryOpensPagerAndRefills() {
        // The categories must be loaded before the activity is built, so that each list has items.
        await(() -> !CategoryCache.getInstance().loading);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, a.categoryLists.getChildCount());
        int[] videos = {R.raw.vip_slime, R.raw.vip_cartoon_aq, R.raw.vip_wallpaper};
        // The three adapters get their video resources in category order.
        for (int i = 0; i < 3; i++) assertEquals(videos[i], a.adapters.get(i).videoResId);
        RecyclerView list = a.categoryLists.getChildAt(0).findViewById(R.id.category_list);
        HomeWallPaparHolder h0 = (HomeWallPaparHolder) list.findViewHolderForAdapterPosition(0);
        HomeWallPaparHolder h1 = (HomeWallPaparHolder) list.findViewHolderForAdapterPosition(1);
        // The first item plays a video and hides its cover; the second shows its cover and hides
        // the player.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
                Arrays.asList(h0.video_player.getVisibility(), h0.wallpaper_cover.getVisibility(),
                        h1.wallpaper_cover.getVisibility(), h1.video_player.getVisibility()));
        assertTrue(h0.video_player.videoUri.toString().endsWith("/" + R.raw.vip_slime));

        // Clicking the third item opens the pager with extras wallpapar_id 1 and wallpapar_index
        // 2.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WallPaparsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("wallpapar_id", 0));
        assertEquals(2, open.getIntExtra("wallpapar_index", 0));

        refreshWithoutLastSlime();
        // After a refresh only the first adapter shrinks, so the adapters refill from the cache.
        assertEquals(3, a.adapters.get(0).getItemCount());
        assertEquals(4, a.adapters.get(1).getItemCount());
    }

    @Test
    public void categoryRefreshStoresServerListAndPostsLoaded() throws Exception {
        CategoryCache cache = CategoryCache.getInstance();
        await(() -> !cache.loading);
        EventBus.getInstance().register(posted::add);
        refreshWithoutLastSlime();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) instanceof WallpaperLoadedMessage);
        // The second index request is the refresh's; the first came from the start.
        JsonObject q = req("/v1/list/index").get(1);
        assertEquals("2 0", q.get("version").getAsString() + " " + q.get("is_channel").getAsString());
        CategoryCache.instance = null;
        // A rebuilt cache reads the stored server list, whose cover urls point at the test server.
        List<Category> reread = CategoryCache.getInstance().getCategories();
        assertEquals(3, reread.get(0).wallpapers.size());
        assertEquals(server.baseUrl + "/media/slime_1.png", reread.get(0).wallpapers.get(0).cover_url);
        // With an empty cache file, a rebuilt cache falls back to the bundled data.
        Files.write(cache.getCacheFile().toPath(), new byte[0]);
        CategoryCache.instance = null;
        assertTrue(CategoryCache.getInstance().getCategories().get(0).wallpapers.get(0).cover_url.startsWith(BUNDLED));
    }

    @Test
    public void categoryRefreshErrorAndFailureStillPostAndClearLoading() {
        CategoryCache cache = CategoryCache.getInstance();
        await(() -> !cache.loading);
        Object before = cache.categories;
        EventBus.getInstance().register(posted::add);
        JsonElement old = serve("categories", new JsonPrimitive(0));
        try {
            // The second call comes while the first is still loading and sends nothing. Only the
            // start's request and one more are recorded.
            cache.refreshCategories();
            cache.refreshCategories();
            await(() -> !cache.loading);
        } finally {
            serve("categories", old);
        }
        assertEquals(2, req("/v1/list/index").size());
        offline();
        cache.refreshCategories();
        await(() -> !cache.loading);
        // One post from the bad-payload refresh and one from the offline refresh: failed refreshes
        // still post.
        assertEquals(2, posted.size());
        // The held list is not replaced on failure.
        assertSame(before, cache.categories);
    }

    @Test
    public void userRefreshStoresUserAndPostsBecomeVipOnlyOnChange() {
        EventBus.getInstance().register(posted::add);
        UserManager um = UserManager.getInstance();
        await(() -> um.user != null);
        String id = DeviceInfo.getInstance().getDeviceId();
        // The user's id is the device id.
        assertEquals(id, um.user.userId);
        assertFalse(um.isVip());
        Map<String, String> order = new HashMap<>();
        order.put("device_id", id);
        order.put("token", "t");
        // A server order for this device makes the user VIP on the next refresh.
        server.orders.add(order);
        um.refreshUser(got::add);
        answers(1);
        assertTrue(((User) got.get(0)).isVip && um.isVip());
        // Refreshing with no change must not post another BecomeVipMessage.
        um.refreshUser(got::add);
        answers(2);
        UserManager.instance = null;
        // VIP state survives a rebuild, so it was stored.
        assertTrue(UserManager.getInstance().isVip());
        server.orders.clear();
        UserManager.getInstance().refreshUser(got::add);
        answers(3);
        // Losing VIP posts no message; only the one gain counted below does.
        assertFalse(UserManager.getInstance().isVip());
        assertEquals(1, posted.stream().filter(m -> m instanceof BecomeVipMessage).count());
    }

    @Test
    public void deviceIdStaysAndTravelsInUserAgent() {
        String id = DeviceInfo.getInstance().getDeviceId();
        // The same number ends the client part of the user agent.
        assertTrue(id.endsWith("_1000070002"));
        DeviceInfo.instance = null;
        // A rebuilt DeviceInfo keeps the id, so the id was stored.
        assertEquals(id, DeviceInfo.getInstance().getDeviceId());
        await(() -> !server.requests.isEmpty());
        assertTrue(server.requests.get(0).get("user_agent").getAsString()
                .endsWith(" android/WallpaperClient/1000070002/1.0/" + id));
    }

    @Test
    public void advertisingIdReportsDurationOnceAndStoresOnlyNonEmptyId() {
        // The start's own advertising-id fetch, made with a null id, logs one duration event and
        // stores nothing.
        await(() -> !ev("first_gaid_duration").isEmpty());
        assertTrue((ev("first_gaid_duration", "duration") + ev("first_gaid_duration", "result")).matches("0_\\d+0"));
        assertNull(PrefsStore.getInstance().getString("slime_wallpapar_gaid"));
        ShadowAdvertisingIdClient.id = "gaid-1";
        try {
            DeviceInfo.getInstance().fetchGaid(SlimeApplication.instance, got::add);
            answers(1);
        } finally {
            // The id is reset so that later tests see a device without Play services again.
            ShadowAdvertisingIdClient.id = null;
        }
        // The callback, the prefs and the field all hold the non-empty id.
        assertEquals(Arrays.asList("gaid-1", "gaid-1", "gaid-1"), Arrays.asList(got.get(0),
                PrefsStore.getInstance().getString("slime_wallpapar_gaid"), DeviceInfo.getInstance().gaid));
        // The duration event is logged for the first fetch only.
        assertEquals(1, ev("first_gaid_duration").size());
    }
}
