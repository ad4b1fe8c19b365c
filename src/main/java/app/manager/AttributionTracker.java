/*
 * Records install attribution from the AppsFlyer conversion callbacks and keeps the first
 * non-empty media source, campaign and status in shared preferences so they survive restarts. The
 * success callback, the failure callback and the Handler timeout all pass through reportStatus.
 * reportStatus decides whether the status may change, logs it, persists it and then asks
 * PropertyManager to fetch properties for the requester. startTime is taken as the start of the
 * wait; if it is left at zero, the first-time elapsed value ends up at the cap of 20.
 */
package app.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selleno.wallpaper.SlimeApplication;

import java.util.HashMap;
import java.util.Map;

import app.ui.listener.OnItemActionListener;
import app.wallpaper.common.util.PrefsStore;
import common.util.FileUtils;

public class AttributionTracker implements AppsFlyerConversionListener, Handler.Callback {
  public long startTime;
  public String campaign;
  public String mediaSource;
  public String status;
  public Handler handler;
  public SlimeApplication context;
  public OnItemActionListener requester;
  public static AttributionTracker instance;

  public static AttributionTracker getInstance() {
    if (instance == null) {
      synchronized (AttributionTracker.class) {
        if (instance == null) {
          instance = new AttributionTracker();
        }
      }
    }
    return instance;
  }

  public AttributionTracker() {
    context = SlimeApplication.instance;
    // Status, media and campaign are restored from preferences, so a value saved on an earlier
    // launch blocks later overwrites in the callbacks below.
    status = PrefsStore.getInstance().prefs.getString("slime_wallpapar_af_status", null);
    mediaSource = PrefsStore.getInstance().prefs.getString("slime_wallpapar_af_media", null);
    campaign = PrefsStore.getInstance().prefs.getString("slime_wallpapar_af_campaign", null);
  }

  @Override
  public void onConversionDataSuccess(Map<String, Object> conversionData) {
    // Null or empty conversion data is ignored entirely: no status is reported and no first-time
    // events are logged.
    if (conversionData != null && !conversionData.isEmpty()) {
      String afStatus = (String) conversionData.get("af_status");
      String afMedia = (String) conversionData.get("media_source");
      String afCampaign = (String) conversionData.get("campaign");
      // Media source is saved at most once: a stored value is never replaced, and an empty
      // incoming value is never stored; campaign below follows the same rule.
      if (TextUtils.isEmpty(mediaSource) && !TextUtils.isEmpty(afMedia)) {
        mediaSource = afMedia;
        PrefsStore prefsStore = PrefsStore.getInstance();
        prefsStore.editor.putString("slime_wallpapar_af_media", afMedia);
        prefsStore.editor.commit();
      }

      if (TextUtils.isEmpty(campaign) && !TextUtils.isEmpty(afCampaign)) {
        campaign = afCampaign;
        PrefsStore prefsStore = PrefsStore.getInstance();
        prefsStore.editor.putString("slime_wallpapar_af_campaign", afCampaign);
        prefsStore.editor.commit();
      }

      // A missing af_status is reported as "Empty" so reportStatus still records that conversion
      // data arrived.
      if (TextUtils.isEmpty(afStatus)) {
        afStatus = "Empty";
      }
      this.reportStatus(afStatus);

      // The flag is committed before the events are logged, so the timing, media source and
      // campaign events go out at most once per install.
      if (!PrefsStore.getInstance().prefs.getBoolean("slime_wallpapar_af_first_time", false)) {
        PrefsStore prefsStore = PrefsStore.getInstance();
        prefsStore.editor.putBoolean("slime_wallpapar_af_first_time", true);
        prefsStore.editor.commit();
        long cost = System.currentTimeMillis() - this.startTime;
        // Integer division truncates, e.g. a cost of 12,700 ms gives 12 seconds and 45,000 ms
        // gives 45, which the next line turns into 20.
        int costTime = (int) (cost / 1000L);
        // Elapsed seconds are capped at 20
        costTime = costTime <= 20 ? costTime : 20;
        Map<String, String> params = new HashMap<>();
        params.put("af_status_time", String.valueOf(costTime));
        FileUtils.logEvent(this.context, "appsflyer_track_time", params);

        Map<String, String> mediaParams = new HashMap<>();
        if (TextUtils.isEmpty(afMedia)) {
          mediaParams.put("media_source", "empty");
        } else {
          mediaParams.put("media_source", afMedia);
        }
        FileUtils.logEvent(this.context, "appsflyer_media_source", mediaParams);

        Map<String, String> campaignParams = new HashMap<>();
        if (TextUtils.isEmpty(afCampaign)) {
          campaignParams.put("campaign", "empty");
        } else {
          campaignParams.put("campaign", afCampaign);
        }
        FileUtils.logEvent(this.context, "appsflyer_campaign", campaignParams);
      }
    }
  }

  @Override
  public void onConversionDataFail(String errorMessage) {
    // A failure is ignored once any status is known, so a stored or earlier status is never turned
    // into "Failure".
    if (!TextUtils.isEmpty(status)) {
      return;
    }
    Map<String, String> params = new HashMap<>();
    if (TextUtils.isEmpty(errorMessage)) {
      params.put("failure_status", "empty");
    } else {
      params.put("failure_status", errorMessage);
    }

    FileUtils.logEvent(this.context, "appsflyer_track_failure", params);
    this.reportStatus("Failure");
  }

  public final void reportStatus(String newStatus) {
    // Once a status is set, only a change to "Non-organic" from a different value gets through;
    // e.g. stored "Organic" then "Non-organic" passes, while "Timeout" then "Failure", or
    // "Non-organic" twice, returns early.
    if (!TextUtils.isEmpty(status) && (status.equals(newStatus) || !"Non-organic".equals(newStatus))) {
      return;
    }
    // A first status goes out as appsflyer_track_status carrying its value; a later upgrade to
    // Non-organic instead sends a fix event to both AppsFlyer and Firebase, with no parameters.
    if (TextUtils.isEmpty(status)) {
      Map<String, String> params = new HashMap<>();
      params.put("af_status", newStatus);
      FileUtils.logEvent(this.context, "appsflyer_track_status", params);
    } else {
      AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "appsflyer_track_status_fix", null);
      FirebaseAnalytics.getInstance(context).logEvent("appsflyer_track_status_fix", null);
    }

    this.status = newStatus;
    PrefsStore prefsStore = PrefsStore.getInstance();
    prefsStore.editor.putString("slime_wallpapar_af_status", newStatus);
    prefsStore.editor.commit();
    // Properties are fetched after every accepted status change, using the requester field as it
    // stands at that moment.
    PropertyManager.getInstance().fetchProperty(requester);
  }

  @Override
  public void onAppOpenAttribution(Map<String, String> attributionData) {
  }

  @Override
  public void onAttributionFailure(String errorMessage) {
  }

  // Fired when no attribution status has arrived in time
  @Override
  public boolean handleMessage(Message msg) {
    // A status that has already arrived makes the timeout a no-op; returning true marks the
    // message handled in both cases.
    if (!TextUtils.isEmpty(this.status)) {
      return true;
    }
    this.reportStatus("Timeout");
    return true;
  }
}
