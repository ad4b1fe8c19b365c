/*
 * Stands in for Google Play services' advertising-id service, which Robolectric does not have
 * (AdvertisingIdClient.getAdvertisingIdInfo): answers the id in `id`, null by default as on a device
 * without Play services. Registered for every test in src/test/resources/robolectric.properties, so
 * all tests share one Robolectric sandbox (the native library loads in one class loader only).
 */
package stub.gms;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    public static volatile String id;

    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(id, false);
    }
}
