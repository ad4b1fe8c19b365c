package app.ui.listener;

/**
 * T is the type of the result passed to onResult.
 */
public interface TypedCallback<T> {
    void onResult(T result);
}
