/*
 * Writes straight into the helper's public fields: service on connect and null on disconnect, and
 * setupDone only when the subscription check answers 0.
 */
package billing.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Bound to the billing service by VipActivity: once connected, checks that subscriptions are
 * supported and reports the setup outcome through the listener.
 */
public class BillingServiceConnection implements ServiceConnection {
    public final BillingHelper helper;
    public final SetupFinishedListener listener;

    public BillingServiceConnection(BillingHelper helper, SetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // After dispose, a late connection is ignored: no service is stored and the listener is
        // never called.
        if (helper.disposed) {
            return;
        }
        helper.logDebug("Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        try {
            // Version 3, subscription type; a nonzero answer leaves setupDone false and passes the
            // code on.
            int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), "subs");
            if (response != 0) {
                listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 subscription support."));
                return;
            }
            helper.setupDone = true;
            listener.onSetupFinished(new IabResult(0, "Setup successful."));
        } catch (RemoteException e) {
            // A failed remote call reports -1001, leaving service set but setupDone false.
            listener.onSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.logDebug("Billing service disconnected.");
        // Only service is cleared here; setupDone keeps its value.
        helper.service = null;
    }
}
