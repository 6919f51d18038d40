/*
 * Static helpers that write a parameter through setParameterNoDynamicCheck; the given
 * configuration must be a SystemConfigurationImpl or the cast fails.
 */
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

public class ServerConfigUtility {

  public static void setParameter( SystemConfiguration config, ParameterKey key, Object value ) {
    ((SystemConfigurationImpl)config).setParameterNoDynamicCheck( key, value );
  }

  /**
   * The string overload first resolves the key through getParameterByName.
   */
  public static void setParameter( SystemConfiguration config, String key, Object value ) {
    ((SystemConfigurationImpl)config).setParameterNoDynamicCheck( config.getParameterByName( key ), value );
  }

}
