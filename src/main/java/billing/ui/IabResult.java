/*
 * Pairs a billing response code with a readable message built in the constructor; code 0 is the
 * only success.
 */
package billing.ui;

public class IabResult {
    public int responseCode;
    public String message;

    public IabResult(int response, String message) {
        this.responseCode = response;
        // Null or whitespace-only messages become just the code's description; any other message
        // gets the description appended after "(response: ".
        if (message != null && message.trim().length() != 0) {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        } else {
            this.message = BillingHelper.getResponseDesc(response);
        }

    }

    public boolean isSuccess() {
        return this.responseCode == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + this.message;
    }
}
