/*
 * Callback that takes a single int index.
 */
package app.ui.listener;

public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
