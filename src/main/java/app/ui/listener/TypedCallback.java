package app.ui.listener;

/**
 * Declares no methods; T only tags the callback type.
 */
public interface TypedCallback<T> {
}
