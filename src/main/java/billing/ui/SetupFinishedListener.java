/*
 * Records in the PurchaseFlow whether billing setup succeeded, then forwards the result to an
 * optional callback.
 */
package billing.ui;

public class SetupFinishedListener implements BillingHelper.OnSetupFinishedListener {
    public final PurchaseFlow flow;
    public final PurchaseFlow.ResultCallback listener;

    public SetupFinishedListener(PurchaseFlow flow, PurchaseFlow.ResultCallback listener) {
        this.flow = flow;
        this.listener = listener;
    }

    public void onSetupFinished(IabResult result) {
        // Overwritten on every call, so a failed result resets setupDone to false.
        flow.setupDone = result.isSuccess();
        if (this.listener != null) {
            this.listener.onResult(result);
        }

    }
}
