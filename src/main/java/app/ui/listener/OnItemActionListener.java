/*
 * Callback that takes one untyped item; implementers cast it themselves.
 */
package app.ui.listener;

public interface OnItemActionListener {
    void onItemAction(Object object);
}
