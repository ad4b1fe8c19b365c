/*
 * Outcome of an API call: parsed data, a coded server error, or failure.
 */
package app.network;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure();

    void onError(int code, String msg);

}
