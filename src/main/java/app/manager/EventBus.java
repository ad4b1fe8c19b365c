/*
 * A small synchronous publish-subscribe bus: listeners are kept in a static list, and post calls
 * each one's onEvent in registration order on the caller's thread.
 */
package app.manager;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
  public static EventBus instance;

  /**
   * Duplicates are allowed, and a listener registered twice receives each message twice.
   */
  public static List<EventListener> listeners = new ArrayList<>();

  public static EventBus getInstance() {
    if (instance == null) {
      synchronized (ManagerLock.class) {
        if (instance == null) {
          instance = new EventBus();
        }
      }
    }
    return instance;
  }

  public void register(EventListener listener) {
    listeners.add(listener);
  }

  public void unregister(EventListener listener) {
    listeners.remove(listener);
  }

  public void post(Object message) {
    // Registering or unregistering from inside onEvent changes the list during iteration, which
    // the ArrayList iterator reports with ConcurrentModificationException.
    for (EventListener listener : listeners) {
      listener.onEvent(message);
    }
  }

  public interface EventListener {
    void onEvent(Object message);
  }
}
