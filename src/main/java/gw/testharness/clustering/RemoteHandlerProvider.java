package gw.testharness.clustering;

/**
 * To be implemented by Gosu handles in order to provide the remote handler (to support cluster testing)
 */
public interface RemoteHandlerProvider<T> {
  Class<T> getRemoteHandleInterface();

  Class<? extends T> getRemoteHandleClass();


  /**
   * Derived from getRemoteHandleClass, so override only when the name must differ.
   */
  default String getRemoteHandleClassName() {
    return getRemoteHandleClass().getName();
  }

  /**
   * Function that will be called before each delegate method invocation on remote action
   */
  default void beforeInvoke() {}
}
