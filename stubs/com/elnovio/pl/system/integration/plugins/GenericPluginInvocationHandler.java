// Stand-in for the platform's handler of the proxies that wrap plugins; UTIL unwraps such a proxy.
package com.elnovio.pl.system.integration.plugins;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GenericPluginInvocationHandler implements InvocationHandler {
  public static final Util UTIL = new Util();

  private final Object _plugin;

  public GenericPluginInvocationHandler(Object plugin) {
    _plugin = plugin;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    try {
      return method.invoke(_plugin, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  public static class Util {
    /** The plugin behind a proxy of this handler, or the object itself when it is no such proxy. */
    public Object getUnderlyingInstance(Object plugin) {
      if (plugin != null && Proxy.isProxyClass(plugin.getClass())
          && Proxy.getInvocationHandler(plugin) instanceof GenericPluginInvocationHandler) {
        return ((GenericPluginInvocationHandler) Proxy.getInvocationHandler(plugin))._plugin;
      }
      return plugin;
    }
  }
}
