/*
 * Stand-in for Google Play's in-app billing service (bound through
 * com.android.vending.billing.InAppBillingService.BIND in package com.android.vending) and its checkout
 * screen, for tests and the start under Robolectric. It answers unpaid: billing supported, no owned
 * purchases, and a checkout that ends without payment (the user backs out). Only test code may fill
 * ownedData/ownedSignatures to have it report owned subscriptions.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class BillingStandInService extends Service {
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    /** Owned subscriptions: purchase data JSON and its signature at the same index. Empty: unpaid. */
    public final ArrayList<String> ownedData = new ArrayList<>();
    public final ArrayList<String> ownedSignatures = new ArrayList<>();

    final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("subs".equals(type) || "inapp".equals(type)) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            int code = isBillingSupported(apiVersion, packageName, type);
            answer.putInt("RESPONSE_CODE", code);
            if (code == 0) {
                Intent checkout = new Intent(BillingStandInService.this, Checkout.class).putExtra("sku", sku)
                        .putExtra("type", type).putExtra("payload", developerPayload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, 0, checkout,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
            boolean subs = "subs".equals(type);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", subs ? new ArrayList<>(ownedData) : new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", subs ? new ArrayList<>(ownedSignatures) : new ArrayList<String>());
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Offers the service to app's binds as a device with the Play Store does; returns it for tests. */
    public static BillingStandInService register(Application app) {
        Intent bind = new Intent(ACTION).setPackage(PACKAGE);
        BillingStandInService service = Robolectric.buildService(BillingStandInService.class, bind).create().get();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = BillingStandInService.class.getName();
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, info.serviceInfo.name), service.onBind(bind));
        return service;
    }

    /**
     * Plays the checkout that buyer's last buy intent opened and hands its result back to buyer's
     * onActivityResult under the request code it asked for.
     */
    public static void answerCheckout(Activity buyer) {
        ShadowActivity shadow = Shadows.shadowOf(buyer);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        Intent sent = Shadows.shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        ShadowActivity checkout = Shadows.shadowOf(Robolectric.buildActivity(Checkout.class, sent).create().get());
        shadow.callOnActivityResult(request.requestCode, checkout.getResultCode(), checkout.getResultIntent());
    }

    /** Play's checkout screen: the user leaves without paying (RESULT_CANCELED, response 1, user canceled). */
    public static class Checkout extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
