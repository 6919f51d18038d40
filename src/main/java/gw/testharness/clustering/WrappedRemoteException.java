/*
 * Checked exception that wraps a failure from a remote server and names the server id in its
 * message.
 */
package gw.testharness.clustering;

public class WrappedRemoteException extends Exception {
  private final String serverId;

  public WrappedRemoteException(String serverId, Throwable remoteException) {
    super("Exception on " + serverId + ": " + remoteException, remoteException);
    this.serverId = serverId;
  }
}
