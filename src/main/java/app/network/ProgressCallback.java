/*
 * Download listener: percent progress, then one final success flag.
 */
package app.network;

public interface ProgressCallback {

    void onProgress(long progress);

    void onDownloaded(boolean success);

}
