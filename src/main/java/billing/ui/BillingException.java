package billing.ui;

/**
 * Keeps the full BillingResult so a catcher can read the response code as well as the message.
 */
public class BillingException extends Exception {

    public BillingResult result;

    public BillingException(int code, String message) {
        this(new BillingResult(code, message), null);
    }

    public BillingException(int code, String message, Exception e) {
        this(new BillingResult(code, message), e);
    }

    public BillingException(BillingResult r, Exception e) {
        super(r.message, e);
        result = r;
    }
}
