/*
 * Tests drive VipActivity, its retention dialog and WebViewActivity under Robolectric, against the
 * billing and server fixtures of AppTestBase. Helpers open the screen with a source extra, wait
 * for billing setup to settle, click and drain the main looper, read recorded analytics events,
 * and build subscription purchases for the aq product. Most tests follow one purchase path: bind
 * to billing, send the checkout intent, take the activity result or listener call, upload the
 * order to the server, then check VIP state, toast and next screen. Property and user state live
 * in singleton managers and are changed in place between cases.
 */
package com.selleno.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.BillingStandInService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.activity.MainActivity;
import com.selleno.wallpaper.activity.VipActivity;
import com.selleno.wallpaper.activity.WebViewActivity;
import com.selleno.wallpaper.model.Property;
import com.selleno.wallpaper.model.User;
import com.selleno.wallpaper.view.VipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.manager.DeviceInfo;
import app.manager.PropertyManager;
import app.manager.UserManager;
import billing.ui.IabResult;
import billing.ui.Inventory;
import billing.ui.OrderUploadBase;
import billing.ui.PurchaseFlow;
import billing.ui.PurchaseItem;
import billing.ui.PurchasesQueryCallback;

/** The VIP screen, billing setup and restore, subscribing, the retention dialog and the two pages. */
public class VipTest extends AppTestBase {
    static android.app.Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Returns the live property object, so a field set through it changes every screen opened
     * afterwards in the same test.
     */
    static Property prop() { return PropertyManager.getInstance().property; }

    static VipActivity open(int source) {
        return Robolectric.buildActivity(VipActivity.class, new Intent().putExtra("source", source)).setup().get();
    }

    /**
     * Waits until setup is done and no asynchronous billing operation is in progress, so a test's
     * own query or purchase starts only after setup's work has ended.
     */
    static VipActivity ready(int source) {
        VipActivity a = open(source);
        await(() -> a.billingManager.purchaseFlow.setupDone && !a.billingManager.purchaseFlow.helper.asyncInProgress);
        return a;
    }

    static Looper main() { return Looper.getMainLooper(); }

    /**
     * performClick returns true only when a click listener is attached, so the assert also proves
     * the view is wired; the idle then runs whatever the click posted.
     */
    static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(main()).idle();
    }

    /**
     * Returns one parameter value per recorded event with the given name, in the order the events
     * were logged.
     */
    static List<String> logged(String name, String key) {
        return FirebaseAnalytics.getInstance(null).events.stream().filter(e -> e.name.equals(name))
                .map(e -> e.params.getString(key)).collect(Collectors.toList());
    }

    /**
     * Builds an unsigned "subs" purchase for the aq product whose orderId is "O" plus the token;
     * item("tok1") gives orderId "Otok1", which the order check below relies on.
     */
    static PurchaseItem item(String token) throws Exception {
        return new PurchaseItem("subs", "{\"orderId\":\"O" + token + "\",\"productId\":\""
                + prop().getIapVipAqPid(app()) + "\",\"purchaseToken\":\"" + token + "\"}", "");
    }

    static Intent next(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The page type extra tells which document WebViewActivity shows: 0 for privacy, 1 for the
     * EULA, as the click tests show.
     */
    static void assertPage(Activity a, int type) {
        assertEquals(type, next(a, WebViewActivity.class).getIntExtra("type", -1));
    }

    static Uri clip(int id) {
        return Uri.parse("android.resource://" + app().getPackageName() + "/" + id);
    }

    @Test
    public void vipScreenPlaysClipsShowsPriceOpensPagesAndCloses() {
        // Source 3 with aq on plays three clips in a fixed order: slime, cartoon aq, wallpaper.
        VipActivity a = open(3);
        assertEquals(Arrays.asList(clip(R.raw.vip_slime), clip(R.raw.vip_cartoon_aq), clip(R.raw.vip_wallpaper)), a.mVipVideo.uris);
        // Completing a clip advances to the next; setting the playlist again restarts at the
        // first.
        a.mVipVideo.onComplete();
        assertEquals(clip(R.raw.vip_cartoon_aq), a.mVipVideo.videoUri);
        a.mVipVideo.setPlaylist(new ArrayList<>(a.mVipVideo.uris));
        assertEquals(clip(R.raw.vip_slime), a.mVipVideo.videoUri);
        assertEquals(View.VISIBLE, a.mViewPrice.getVisibility());
        assertEquals("$94.99 billed yearly", a.mVipPrice.getText().toString());
        click(a.mTvPrivacy);
        assertPage(a, 0);
        click(a.mTvEula);
        assertPage(a, 1);
        click(a.mVipButtonClose);
        assertTrue(a.isFinishing());
        // Source 4 closes on back at once, unlike sources 2 and 8 below.
        VipActivity b = open(4);
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void clipsFollowSourceAndPriceFollowsAqProduct() {
        // With aq off, sources 7, 6 and 5 each play a single clip, and the price row is hidden
        // behind a free-trial button.
        prop().aq = Property.SH_FOU;
        int[][] cases = {{7, R.raw.vip_wallpaper}, {6, R.raw.vip_cartoon}, {5, R.raw.vip_slime}};
        for (int[] c : cases) assertEquals(Arrays.asList(clip(c[1])), open(c[0]).mVipVideo.uris);
        VipActivity a = open(3);
        assertEquals(View.GONE, a.mViewPrice.getVisibility());
        assertTrue(a.mVipButton.getText().toString().startsWith("Try for free\n"));
        Property p = prop();
        // The price label follows whichever product iapAqPid names: the weekly product gives
        // "$9.99 billed weekly" and the monthly one "$19.99 billed monthly".
        p.iapAqPid = p.getIapVipPid(a);
        assertEquals("$9.99 billed weekly", open(3).mVipPrice.getText().toString());
        p.iapAqPid = p.getIapVipMonthPid(a);
        assertEquals("$19.99 billed monthly", open(3).mVipPrice.getText().toString());
    }

    @Test
    public void promptSourcesKeepUserWithRetentionDialog() {
        // Source 2 draws the close button at 0.8 alpha, and both back and close open the retention
        // dialog instead of finishing.
        VipActivity a = open(2);
        assertEquals(0.8f, a.mVipButtonClose.getAlpha(), 0);
        a.onBackPressed();
        assertTrue(a.vipDialog.isShowing());
        a.vipDialog.dismiss();
        click(a.mVipButtonClose);
        assertTrue(a.vipDialog.isShowing());
        assertFalse(a.isFinishing());
        // fp set to 1 hides the close button for source 8; fp is put back to 0 before the next
        // case.
        prop().fp = 1;
        assertEquals(View.GONE, open(8).mVipButtonClose.getVisibility());
        prop().fp = 0;
        // With aq off, source 8 fades the close button to 0.15, and back neither opens a dialog
        // nor finishes.
        prop().aq = Property.SH_FOU;
        VipActivity b = open(8);
        assertEquals(0.15f, b.mVipButtonClose.getAlpha(), 0.001);
        b.onBackPressed();
        assertNull(b.vipDialog);
        assertFalse(b.isFinishing());
    }

    @Test
    public void screenSetsUpBillingAndRestoresVerifiedPurchase() throws Exception {
        // Play reports an owned subscription whose signature the placeholder key can't verify.
        billing.ownedData.add("{\"orderId\":\"O1\",\"productId\":\"x\",\"purchaseToken\":\"t1\"}");
        billing.ownedSignatures.add("c2ln");
        // Source 7 is used here; the log line starting "onResult:" marks the end of setup's own
        // inventory query.
        VipActivity a = ready(7);
        await(() -> ShadowLog.getLogsForTag("VipActivity").stream().anyMatch(l -> l.msg.startsWith("onResult:")));
        OrderUploadBase m = a.billingManager;
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(m.purchaseFlow.helper.serviceConn));
        List<Boolean> got = new ArrayList<>();
        // A fresh query of Play's owned list: the callback answers true, yet no order reaches the
        // server because the purchase fails verification.
        m.purchaseFlow.queryInventory(new PurchasesQueryCallback(m, got::add, 7, true));
        await(() -> got.size() == 1);
        assertEquals(Arrays.asList(true), got);
        assertTrue(server.orders.isEmpty());
        // Behind the check: one verified owned purchase.
        Inventory inv = new Inventory();
        PurchaseItem p = item("tok1");
        inv.purchases.put(p.productId, p);
        // A verified purchase handed straight to the callback is uploaded with token, order id,
        // product id and this device's id.
        new PurchasesQueryCallback(m, got::add, 7, true).onQueryInventoryFinished(new IabResult(0, null), inv);
        await(() -> got.size() == 2);
        assertTrue(got.get(1));
        Map<String, String> o = server.orders.get(0);
        assertEquals(Arrays.asList("tok1", "Otok1", p.productId, DeviceInfo.getInstance().getDeviceId()),
                Arrays.asList(o.get("token"), o.get("order_id"), o.get("product_id"), o.get("device_id")));
        assertTrue(UserManager.getInstance().isVip());
        // For source 7 a restore finishes the screen with a "Success" toast and starts no other
        // screen.
        assertTrue(a.isFinishing());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void ownedPurchasesAreUploadedAndReportedOnceAllHaveAnswered() throws Exception {
        OrderUploadBase m = ready(7).billingManager;
        PurchaseItem refused = item("r1"), refused2 = item("r2");
        // A null token makes the upload fail with code 1001, as the logged failure text shows.
        refused.purchaseToken = refused2.purchaseToken = null;
        // Expected per case: one refused gives false, two good give true, one good plus one
        // refused gives false, two refused give false, one good gives true.
        PurchaseItem[][] cases = {{refused}, {item("a"), item("b")}, {item("c"), refused}, {refused, refused2}, {item("a")}};
        List<List<Boolean>> results = new ArrayList<>();
        for (PurchaseItem[] c : cases) {
            List<Boolean> got = new ArrayList<>();
            // Each purchase logs one iap_upload_order_result, so the wait target is the count so
            // far plus this case's size.
            int uploads = logged("iap_upload_order_result", "result").size() + c.length;
            Inventory inv = new Inventory();
            // The key joins token and orderId, so refused items with null tokens stay apart, as
            // "nullOr1" and "nullOr2".
            for (PurchaseItem p : c) inv.purchases.put(p.purchaseToken + p.orderId, p);
            new PurchasesQueryCallback(m, got::add, 7, true).onQueryInventoryFinished(new IabResult(0, null), inv);
            await(() -> logged("iap_upload_order_result", "result").size() == uploads && got.size() > 0);
            // 500 ms more looper time lets UI work posted after the result run before the next
            // case.
            shadowOf(main()).idleFor(Duration.ofMillis(500));
            results.add(got);
        }
        List<Boolean> t = Arrays.asList(true), f = Arrays.asList(false);
        assertEquals(Arrays.asList(f, t, f, f, t), results);
        assertEquals(3, server.orders.size());
        // Failures are logged once per case: code 1001 for a single refused item, and "multi
        // failed" with the number of failed uploads when a case holds two items.
        assertEquals(Arrays.asList("upload code:1001, exception:token or product_id missing", "upload multi failed 1", "upload multi failed 2", "upload multi failed 2"),
                logged("buy_vip_failed", "type"));
    }

    @Test
    public void withoutBillingServiceSetupFailsAndSubscribeStops() {
        // Removing the resolve info leaves the bind intent with no service, so setup can't finish.
        shadowOf(app().getPackageManager()).removeResolveInfosForIntent(
                new Intent(BillingStandInService.ACTION).setPackage(BillingStandInService.PACKAGE), BillingStandInService.PACKAGE);
        VipActivity a = open(3);
        shadowOf(main()).idle();
        assertFalse(a.billingManager.purchaseFlow.setupDone);
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
        // Subscribing without setup logs "setup failed" and hides the progress dialog again.
        click(a.mVipButton);
        assertEquals(Arrays.asList("setup failed"), logged("buy_vip_failed", "type"));
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void subscribeSendsDeviceIdAndUnpaidAnswerCancels() {
        VipActivity a = ready(3);
        click(a.mVipButton);
        assertTrue(a.progressDialog.isShowing());
        // The checkout intent is read back from the pending intent inside the last intent-sender
        // request.
        Intent checkout = shadowOf(((RoboIntentSender) shadowOf(a).getLastIntentSenderRequest().intentSender)
                .getPendingIntent()).getSavedIntent();
        assertEquals(DeviceInfo.getInstance().getDeviceId(), checkout.getStringExtra("payload"));
        assertEquals(prop().getIapVipAqPid(a), checkout.getStringExtra("sku"));
        // The checkout answer from the billing fixture carries no payment, which the screen
        // reports as cancelled.
        BillingStandInService.answerCheckout(a);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("cancelled"), logged("iap_subscribe_result", "result"));
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void subscribeFailuresAndVipUser() {
        VipActivity a = ready(3);
        click(a.mVipButton);
        // Request code 1010 with RESPONSE_CODE 6 shows "Subscribe failed"; a null result intent
        // instead shows an alert dialog and logs "bad response".
        a.onActivityResult(1010, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertEquals("Subscribe failed", ShadowToast.getTextOfLatestToast());
        assertFalse(a.progressDialog.isShowing());
        click(a.mVipButton);
        a.onActivityResult(1010, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("failed", "bad response"), logged("iap_subscribe_result", "result"));
        assertFalse(a.progressDialog.isShowing());
        // Once the user is VIP, subscribing shows a toast and sends no new checkout, so the last
        // request stays the same object.
        Object request = shadowOf(a).getLastIntentSenderRequest();
        UserManager.getInstance().user = new User();
        UserManager.getInstance().user.isVip = true;
        click(a.mVipButton);
        assertEquals("You are already a VIP member", ShadowToast.getTextOfLatestToast());
        assertSame(request, shadowOf(a).getLastIntentSenderRequest());
    }

    @Test
    public void purchaseResultMapsActivityResults() throws Exception {
        PurchaseFlow f = ready(3).billingManager.purchaseFlow;
        List<Integer> codes = new ArrayList<>();
        List<PurchaseItem> items = new ArrayList<>();
        // Sets the helper's state directly, as a started purchase would, so handleActivityResult
        // can be driven case by case.
        f.helper.purchaseRequestCode = 1010;
        f.helper.expectedItemType = "subs";
        f.helper.purchaseFinishedListener = (r, p) -> { codes.add(r.responseCode); items.add(p); };
        String json = "{\"orderId\":\"O\",\"productId\":\"x\",\"purchaseToken\":\"t\"}";
        // A foreign request code 1011 reaches no listener, so eight calls yield seven codes.
        f.handleActivityResult(1011, -1, new Intent().putExtra("RESPONSE_CODE", 0));
        // In order the calls map to: null data -1002, a long RESPONSE_CODE 6 to 6, result 0 to
        // -1005, result 5 to -1006, OK with no purchase data -1008, malformed JSON -1002, and a
        // failed signature -1003.
        f.handleActivityResult(1010, -1, null);
        f.handleActivityResult(1010, -1, new Intent().putExtra("RESPONSE_CODE", 6L));
        f.handleActivityResult(1010, 0, new Intent().putExtra("RESPONSE_CODE", 0));
        f.handleActivityResult(1010, 5, new Intent().putExtra("RESPONSE_CODE", 0));
        f.handleActivityResult(1010, -1, new Intent().putExtra("RESPONSE_CODE", 0));
        f.handleActivityResult(1010, -1, new Intent().putExtra("INAPP_PURCHASE_DATA", "{").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        f.handleActivityResult(1010, -1, new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        assertEquals(Arrays.asList(-1002, 6, -1005, -1006, -1008, -1002, -1003), codes);
        // Even on a failed signature check the listener still gets the parsed purchase, here token
        // "t".
        assertEquals("t", items.get(6).purchaseToken);
        // A RESPONSE_CODE stored as a String is neither int nor long and makes the call throw.
        assertThrows(RuntimeException.class, () -> f.handleActivityResult(1010, -1, new Intent().putExtra("RESPONSE_CODE", "0")));
    }

    @Test
    public void retentionDialogShowsOfferAndLeavesToMain() {
        // Source 8's close opens the dialog with the price shown and a "Subscribe now" button; its
        // back button dismisses it and sends the user home.
        VipActivity a = open(8);
        click(a.mVipButtonClose);
        VipDialog d = a.vipDialog;
        assertEquals(View.VISIBLE, d.mViewVipPrice.getVisibility());
        assertEquals("Subscribe now", d.btn_subscribe.getText().toString());
        click(d.tv_privacy);
        assertPage(a, 0);
        click(d.tv_eula);
        assertPage(a, 1);
        click(d.btn_back);
        assertFalse(d.isShowing());
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
        // With aq off, the dialog hides its price and offers "Try for free".
        prop().aq = Property.SH_FOU;
        VipDialog off = new VipDialog(open(3));
        assertEquals(View.GONE, off.mViewVipPrice.getVisibility());
        assertEquals("Try for free", off.btn_subscribe.getText().toString());
    }

    @Test
    public void verifiedPurchaseFromDialogUploadsOrderAndClosesPrompt() throws Exception {
        // Each pair is a screen source and the buy_vip_source value logged for a purchase from its
        // retention dialog: 8 logs 9 and 2 logs 3.
        for (int[] c : new int[][]{{8, 9}, {2, 3}}) {
            // User and orders are cleared every round, so each round's order is the first and only
            // one.
            UserManager.getInstance().user = null;
            server.orders.clear();
            VipActivity a = ready(c[0]);
            click(a.mVipButtonClose);
            click(a.vipDialog.btn_subscribe);
            assertTrue(a.progressDialog.isShowing());
            // What follows Play's answer once it passed the signature check.
            a.billingManager.purchaseFlow.helper.purchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), item("p" + c[0]));
            // The upload runs asynchronously, so finishing is polled.
            await(a::isFinishing);
            assertEquals("p" + c[0], server.orders.get(0).get("token"));
            List<String> sources = logged("buy_vip_source", "source");
            assertEquals(String.valueOf(c[1]), sources.get(sources.size() - 1));
            assertTrue(UserManager.getInstance().isVip());
            assertEquals("Success", ShadowToast.getTextOfLatestToast());
            next(a, MainActivity.class);
            assertFalse(a.progressDialog.isShowing());
        }
    }

    @Test
    public void pagesLoadPrivacyAndTermsAndBackFinishes() {
        // Each page type pairs a toolbar title with the path the loaded URL ends in.
        String[][] pages = {{"Privacy Policy", "privacy-policy"}, {"Terms of Use", "terms-of-service"}};
        for (int type = 0; type < 2; type++) {
            WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("type", type)).setup().get();
            assertEquals(pages[type][0], w.toolbar_title.getText().toString());
            assertTrue(shadowOf(w.webView).getLastLoadedUrl().endsWith("/" + pages[type][1]));
            click(w.btnBack);
            assertTrue(w.isFinishing());
        }
    }
}
