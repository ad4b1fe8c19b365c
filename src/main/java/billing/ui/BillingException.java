package billing.ui;

/**
 * Keeps the full IabResult so a catcher can read the response code as well as the message.
 */
public class BillingException extends Exception {

    public IabResult result;

    public BillingException(int code, String message) {
        this(new IabResult(code, message), null);
    }

    public BillingException(int code, String message, Exception e) {
        this(new IabResult(code, message), e);
    }

    public BillingException(IabResult r, Exception e) {
        super(r.message, e);
        result = r;
    }
}
