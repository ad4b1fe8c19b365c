package app.manager;

/**
 * Lock object EventBus synchronizes on while creating its instance.
 */
public class ManagerLock {
}
