// Stand-in for the platform's state of a startable plugin.
package gw.api.startable;

public enum StartablePluginState {
  Started, Stopped
}
