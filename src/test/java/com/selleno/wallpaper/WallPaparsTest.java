/*
 * Exercises the wallpaper pager, its thumbnail strip, the page video players, the download queue,
 * and saving or setting a live wallpaper, all against the test server. The events list collects
 * everything posted on the EventBus once open has registered it. The hold latch blocks the
 * download executor after holdDownloads queues a waiting task. drainDownloads releases the latch
 * after each test and waits for the queue to empty. becomeVip makes the server report VIP by
 * storing an order for this device, then refreshes the user until the change shows.
 */
package com.selleno.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selleno.wallpaper.activity.VipActivity;
import com.selleno.wallpaper.activity.WallPaparPlayFragment;
import com.selleno.wallpaper.activity.WallPaparsActivity;
import com.selleno.wallpaper.adapter.WallPaparAdapter;
import com.selleno.wallpaper.model.message.FirstSaveOrSetMessage;
import com.selleno.wallpaper.service.VideoWallpaperService;
import com.selleno.wallpaper.view.WallpaparSetDialog;
import com.selleno.wallpaper.view.WallpaperPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.manager.CategoryCache;
import app.manager.DeviceInfo;
import app.manager.DownloadQueue;
import app.manager.EventBus;
import app.manager.PropertyManager;
import app.manager.UserManager;
import app.network.ComicApi;
import common.util.FileUtils;
import stub.api.WallpaperApiServer;

/** Category pager, video download and play, save, set as live wallpaper. */
public class WallPaparsTest extends AppTestBase {
    /**
     * Filled by the EventBus listener that open registers; posted checks it by type.
     */
    final List<Object> events = new ArrayList<>();
    /**
     * Counted down at most once per test run, either by a test or by drainDownloads.
     */
    final CountDownLatch hold = new CountDownLatch(1);

    /** Also runs ButterKnife's posted re-enable of debounced clicks, which the next test's looper would drop. */
    @After
    public void drainDownloads() {
        idle();
        hold.countDown();
        // Waits until no downloads are left queued.
        await(() -> DownloadQueue.instance == null || DownloadQueue.instance.queue.isEmpty());
    }

    /** Opens the pager as the home screen does, once the app's category refresh from the server is in. */
    WallPaparsActivity open(int id, int index) {
        await(() -> !CategoryCache.getInstance().loading);
        // Wallpaper URLs must point at the test server, which proves the category refresh has
        // replaced any earlier data.
        assertTrue(CategoryCache.getInstance().categories.get(0).wallpapers.get(0).video_url.startsWith(server.baseUrl));
        EventBus.getInstance().register(events::add);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WallPaparsActivity.class)
                .putExtra("wallpapar_id", id).putExtra("wallpapar_index", index);
        WallPaparsActivity a = Robolectric.buildActivity(WallPaparsActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** Holds the download executor so queued downloads stay unfinished. */
    void holdDownloads() {
        // The queued task blocks an executor thread until hold counts down, so downloads submitted
        // after it stay unfinished.
        ComicApi.getInstance().executor.execute(() -> {
            try { hold.await(); } catch (InterruptedException ignored) { }
        });
    }

    static void idle() {
        // Advances 100 ms of fake time instead of only running due tasks, so short delayed posts
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static WallPaparAdapter.WallPaparHolder row(WallPaparsActivity a, int pos) {
        // Idling first lets layout bind the holders; the lookup returns null for a row that isn't
        // laid out.
        idle();
        return (WallPaparAdapter.WallPaparHolder) a.mImgRecycler.findViewHolderForAdapterPosition(pos);
    }

    static WallPaparPlayFragment page(WallPaparsActivity a, int pos) {
        // Every fragment is cast to a play fragment, and a match is by wallpaperId against the
        // page position.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (((WallPaparPlayFragment) f).wallpaperId == pos) return (WallPaparPlayFragment) f;
        return null;
    }

    static WallpaparSetDialog more(WallPaparsActivity a) {
        a.mBtnMore.performClick();
        idle();
        return a.setDialog;
    }

    static int vipSource(WallPaparsActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns -1 when nothing was started, which is the expected result for a VIP user.
        if (next == null) return -1;
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("source", -1);
    }

    static void touch(WallPaparsActivity a) {
        // A single ACTION_DOWN at (10,10) on the pager, which sends a non-VIP user to the VIP
        // screen.
        a.mImgVp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** The server answers is_vip once it holds an order of this device. */
    static void becomeVip() {
        // The user must be loaded first, so the refresh below replaces a known user.
        await(() -> UserManager.getInstance().user != null);
        Map<String, String> order = new HashMap<>();
        order.put("device_id", DeviceInfo.getInstance().getDeviceId());
        server.orders.add(order);
        UserManager.getInstance().refreshUser(null);
        await(() -> UserManager.getInstance().isVip());
        idle();
    }

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    static byte[] asset(String name) throws Exception {
        return RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes();
    }

    boolean posted(Class<?> type) {
        return events.stream().anyMatch(type::isInstance);
    }

    @Test
    public void pagerShowsCategoryAtIndexAndKeepsStripInStep() {
        // Category 2 is "Cartoon"; starting at index 1 selects page 1 and highlights strip row 1
        // only.
        WallPaparsActivity a = open(2, 1);
        assertEquals("Cartoon", a.category.category);
        assertTrue(a.adapter.wallpapers.get(0).video_url.endsWith("/media/cartoon_1.mp4"));
        assertEquals(4, a.mImgVp.getAdapter().getCount());
        assertEquals(1, a.mImgVp.getCurrentItem());
        assertEquals(View.VISIBLE, row(a, 1).item_wallpaper_selected.getVisibility());
        assertEquals(View.INVISIBLE, row(a, 0).item_wallpaper_selected.getVisibility());
        // Paging moves the highlight and currentIndex, and tapping strip row 0 moves the pager
        // back to page 0.
        a.mImgVp.setCurrentItem(2);
        assertEquals(2, a.currentIndex);
        assertEquals(View.VISIBLE, row(a, 2).item_wallpaper_selected.getVisibility());
        assertEquals(View.INVISIBLE, row(a, 1).item_wallpaper_selected.getVisibility());
        row(a, 0).itemView.performClick();
        assertEquals(0, a.mImgVp.getCurrentItem());
        assertEquals(0, a.currentIndex);
        touch(a);
        // A non-VIP touch on a Cartoon page opens the VIP screen with source 6.
        assertEquals(6, vipSource(a));
    }

    @Test
    public void pagerClosesWithoutCategoryAndKeepsPagesWhenRecreated() {
        await(() -> !CategoryCache.getInstance().loading);
        Intent noId = new Intent(RuntimeEnvironment.getApplication(), WallPaparsActivity.class);
        // Without a wallpapar_id the pager finishes at once.
        assertTrue(Robolectric.buildActivity(WallPaparsActivity.class, noId).setup().get().isFinishing());
        ActivityController<WallPaparsActivity> c = Robolectric.buildActivity(WallPaparsActivity.class,
                new Intent(noId).putExtra("wallpapar_id", 2).putExtra("wallpapar_index", 1)).setup();
        // After recreation, page 1's fragment still holds the same wallpaper and the category name
        // as its source.
        c.recreate();
        WallPaparPlayFragment p = page(c.get(), 1);
        assertEquals(c.get().category.wallpapers.get(1).video_url, p.wallpaper.video_url);
        assertEquals("Cartoon", p.sourceName);
    }

    @Test
    public void playerPreparesAgainAfterSurfaceLossOrError() {
        WallpaperPlayer p = new WallpaperPlayer(RuntimeEnvironment.getApplication());
        SurfaceTexture st = new SurfaceTexture(0);
        p.onSurfaceTextureAvailable(st, 1, 1);
        p.setVideoUri(Uri.parse("file:///a.mp4"));
        // Losing the surface releases the player, and a new surface creates a fresh one for the
        // same URI.
        p.onSurfaceTextureDestroyed(st);
        assertNull(p.mediaPlayer);
        p.onSurfaceTextureAvailable(st, 1, 1);
        MediaPlayer first = p.mediaPlayer;
        // An error replaces the player, and after one idle the new one is playing.
        shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNotSame(first, p.mediaPlayer);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(p.mediaPlayer).getState());
    }

    @Test
    public void pagerVipTypesBadgesAndBack() {
        WallPaparsActivity a = open(1, 0);
        // In category 1 the source depends on wallpaperId: 1 gives source 5, 3 gives source 7 and
        // 9 gives source 1.
        touch(a);
        assertEquals(5, vipSource(a));
        a.wallpaperId = 3;
        touch(a);
        assertEquals(7, vipSource(a));
        a.wallpaperId = 9;
        touch(a);
        assertEquals(1, vipSource(a));
        // Rows 0 and 1 carry no VIP badge, while rows 2 and 3 do until the user turns VIP.
        for (int i = 0; i < 4; i++) assertEquals(i < 2 ? View.INVISIBLE : View.VISIBLE, row(a, i).vip_img.getVisibility());
        becomeVip();
        touch(a);
        assertEquals(-1, vipSource(a));
        assertEquals(View.INVISIBLE, row(a, 3).vip_img.getVisibility());
        // Opening the set dialog hides the More button. The first back closes the dialog and the
        // button returns after an idle, and the second back finishes.
        more(a);
        assertEquals(View.INVISIBLE, a.mBtnMore.getVisibility());
        a.onBackPressed();
        assertFalse(a.setDialog.isShowing());
        assertFalse(a.isFinishing());
        idle();
        assertEquals(View.VISIBLE, a.mBtnMore.getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstWallpaperPlaysBundledCopyOthersDownloadThenPlay() throws Exception {
        List<Long> progress = new ArrayList<>();
        EventBus.getInstance().register(e -> { if (e instanceof DownloadQueue.DownloadTask) progress.add(((DownloadQueue.DownloadTask) e).progress); });
        WallPaparsActivity a = open(1, 0);
        WallPaparPlayFragment first = page(a, 0), second = page(a, 1);
        // The first wallpaper is copied from the bundled asset into the cache, so no download
        // event reaches that page.
        File copy = FileUtils.getCachedVideo(a, first.wallpaper.video_url);
        assertArrayEquals(asset("slime_first.mp4"), bytes(copy));
        assertNull(first.lastEvent);
        assertEquals(View.VISIBLE, first.wallpaper_video.getVisibility());
        assertEquals(Uri.fromFile(copy), first.wallpaper_video.videoUri);
        // The second page queues a download; once it succeeds, the file length matches the
        // server's video size and the page plays it.
        DownloadQueue.DownloadTask t = second.lastEvent;
        assertEquals(second.wallpaper.video_url, t.url);
        await(() -> t.status == DownloadQueue.DownloadTask.SUCCESS);
        assertEquals(WallpaperApiServer.VIDEO_SIZE, t.file.length());
        assertEquals(t.file, FileUtils.getCachedVideo(a, t.url));
        assertEquals(Uri.fromFile(t.file), second.wallpaper_video.videoUri);
        assertEquals(View.VISIBLE, second.wallpaper_video.getVisibility());
        // Progress events between 0 and 100 were seen, and the strip row ends at 100 with its bar
        // hidden again.
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 100));
        assertEquals(100, row(a, 1).progressbar.progress);
        assertEquals(View.INVISIBLE, row(a, 1).progressbar.getVisibility());
    }

    @Test
    public void aqOffCopiesQVariantAndStripDrawsProgressBetween0And100() throws Exception {
        // With aq "fou", the first Cartoon video is copied from the "cartoon_frist_q.mp4" asset
        // instead.
        PropertyManager.getInstance().property.aq = "fou";
        WallPaparsActivity a = open(2, 0);
        assertArrayEquals(asset("cartoon_frist_q.mp4"), bytes(FileUtils.getCachedVideo(a, page(a, 0).wallpaper.video_url)));
        // A hand-made task drives the strip directly: 40 shows row 3's bar at 40, and 100 hides
        // it.
        DownloadQueue.DownloadTask t = DownloadQueue.getInstance().new DownloadTask();
        t.position = 3;
        assertEquals(View.INVISIBLE, row(a, 3).progressbar.getVisibility());
        t.progress = 40;
        a.onEvent(t);
        assertEquals(View.VISIBLE, row(a, 3).progressbar.getVisibility());
        assertEquals(40, row(a, 3).progressbar.progress);
        t.progress = 100;
        a.onEvent(t);
        assertEquals(View.INVISIBLE, row(a, 3).progressbar.getVisibility());
        // Position 4 lies past the four rows; the call must simply not throw.
        t.position = 4;
        a.onEvent(t);
    }

    @Test
    public void downloadsRunOneAtATimeOncePerUrl() {
        holdDownloads();
        // With the executor held, opening page 1 queues two tasks: the head is started, the next
        // still has status 0, and their ids are consecutive.
        WallPaparsActivity a = open(1, 1);
        List<DownloadQueue.DownloadTask> q = DownloadQueue.getInstance().queue;
        assertEquals(2, q.size());
        DownloadQueue.DownloadTask head = q.get(0), next = q.get(1);
        assertEquals(DownloadQueue.DownloadTask.START, head.status);
        assertEquals(0, next.status);
        assertEquals(head.id + 1, next.id);
        // Visiting page 3 adds one task. Returning to page 1 adds none, because page 1 gets the
        // head task it already queued.
        a.mImgVp.setCurrentItem(3, false);
        a.mImgVp.setCurrentItem(1, false);
        assertEquals(3, q.size());
        assertSame(head, page(a, 1).lastEvent);
        hold.countDown();
        await(q::isEmpty);
        assertEquals(DownloadQueue.DownloadTask.SUCCESS, next.status);
        // Once released, the queue empties and page 1 plays the head task's file.
        assertEquals(Uri.fromFile(head.file), page(a, 1).wallpaper_video.videoUri);
    }

    @Test
    public void failedDownloadEndsWithStatus2AndNoFileThenQueueGoesOn() {
        DownloadQueue queue = DownloadQueue.getInstance();
        List<DownloadQueue.DownloadTask> tasks = new ArrayList<>();
        // Three tasks: a missing file on the server, a port with nothing listening, and a real
        // video.
        for (String url : new String[]{server.baseUrl + "/media/missing.mp4", "http://127.0.0.1:1/x.mp4", server.baseUrl + "/media/slime_2.mp4"}) {
            DownloadQueue.DownloadTask t = queue.new DownloadTask();
            t.url = url;
            t.file = FileUtils.getVideoCacheFile(queue.context, url);
            queue.queue.add(t);
            tasks.add(t);
        }
        // Starting the queue once runs all three in turn, so a failure doesn't stop the rest.
        queue.startNextDownload();
        await(queue.queue::isEmpty);
        for (int i = 0; i < 2; i++) {
            assertEquals(DownloadQueue.DownloadTask.FAILED, tasks.get(i).status);
            assertFalse(tasks.get(i).file.exists());
            // Failed tasks leave neither the target file nor its ".downloading" partial file.
            assertFalse(new File(tasks.get(i).file + ".downloading").exists());
        }
        assertEquals(DownloadQueue.DownloadTask.SUCCESS, tasks.get(2).status);
    }

    @Test
    public void saveCopiesCachedVideoIntoWallpaperFolder() throws Exception {
        // VIP with storage permission: saving copies the cached bytes into the wallpaper folder,
        // shows the success toast and posts FirstSaveOrSetMessage.
        WallPaparsActivity a = open(1, 0);
        becomeVip();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        more(a).btn_save.performClick();
        String url = a.category.wallpapers.get(0).video_url;
        assertArrayEquals(asset("slime_first.mp4"), bytes(FileUtils.getWallpaperFile(url)));
        assertEquals(a.getString(com.selleno.comic.wallpaper.R.string.wallpapar_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(posted(FirstSaveOrSetMessage.class));
    }

    @Test
    public void saveSendsNonVipToVipAndAsksVipForStoragePermission() {
        WallPaparsActivity a = open(2, 0);
        // A non-VIP save on Cartoon opens the VIP screen with source 6.
        more(a).btn_save.performClick();
        assertEquals(6, vipSource(a));
        idle();
        becomeVip();
        // A VIP user without storage permission gets a permission request with code 999, and
        // nothing is saved or posted.
        a.setDialog.btn_save.performClick();
        assertEquals(999, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(FileUtils.getWallpaperFile(a.category.wallpapers.get(0).video_url).exists());
        assertFalse(posted(FirstSaveOrSetMessage.class));
    }

    @Test
    public void setAsOpensChooserAndEnginePlaysFileMutedLooping() {
        WallPaparsActivity a = open(1, 0);
        becomeVip();
        // Setting a wallpaper starts the live-wallpaper chooser for VideoWallpaperService and
        // posts FirstSaveOrSetMessage.
        more(a).btn_set_as.performClick();
        File file = FileUtils.getCachedVideo(a, a.category.wallpapers.get(0).video_url);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(a, VideoWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(posted(FirstSaveOrSetMessage.class));
        // The engine plays the cached file looped, with both volumes at zero, and releases the
        // player when its surface is destroyed.
        VideoWallpaperService.VideoEngine e = (VideoWallpaperService.VideoEngine)
                Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        e.onSurfaceCreated(e.getSurfaceHolder());
        idle();
        MediaPlayer mp = e.mediaPlayer;
        ShadowMediaPlayer s = shadowOf(mp);
        assertEquals(DataSource.toDataSource(file.getPath()), s.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, s.getState());
        assertTrue(mp.isLooping());
        assertEquals(0f, s.getLeftVolume() + s.getRightVolume(), 0f);
        e.onSurfaceDestroyed(e.getSurfaceHolder());
        assertEquals(ShadowMediaPlayer.State.END, s.getState());
        assertNull(e.mediaPlayer);
    }

    @Test
    public void setAsSendsNonVipToVipAndSkipsUncachedVideo() {
        // With downloads held, wallpaper 2 of category 3 is not cached yet.
        holdDownloads();
        WallPaparsActivity a = open(3, 2);
        more(a).btn_set_as.performClick();
        // A non-VIP user is sent to the VIP screen with source 7. Once VIP, the set attempt starts
        // nothing and posts no message, because no cached file exists.
        assertEquals(7, vipSource(a));
        idle();
        becomeVip();
        a.setDialog.btn_set_as.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(posted(FirstSaveOrSetMessage.class));
    }
}
