/*
 * Lifecycle of one cluster server: start, stop, kill, and its port.
 */
package gw.testharness.clustering;

interface ServerInstance {
  public void start();
  public void stop();
  public void kill();
  public int getPort();
}
