// Stand-in for the platform's plugin that the server starts and stops.
package gw.api.startable;

public interface IStartablePlugin {
  void start(StartablePluginCallbackHandler handler, boolean serverStarting) throws Exception;
}
