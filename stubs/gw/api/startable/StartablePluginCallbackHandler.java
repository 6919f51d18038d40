// Stand-in for the platform's callbacks a startable plugin is started with.
package gw.api.startable;

public interface StartablePluginCallbackHandler {
}
