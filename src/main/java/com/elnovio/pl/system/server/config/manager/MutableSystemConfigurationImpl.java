/*
 * Installs a SystemConfigurationImpl subclass as the process-wide configuration in
 * ServerDependencies and sends setParameterValue straight to setParameterNoDynamicCheck. Both
 * factory methods build an instance, register extension delegates taken from the configuration
 * installed at that moment, and then replace it. The callback variant also passes the instance to
 * a consumer after either start overload finishes.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.system.ParameterKey;

import java.io.File;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class MutableSystemConfigurationImpl extends SystemConfigurationImpl {

  public static MutableSystemConfigurationImpl init() {
    MutableSystemConfigurationImpl systemConfig = new MutableSystemConfigurationImpl();
    return registerSystemConfig(systemConfig);
  }

  @NotNull
  private static MutableSystemConfigurationImpl registerSystemConfig(MutableSystemConfigurationImpl systemConfig) {
    // The current configuration is read before the new one is installed on the next line, and it
    // must be a SystemConfigurationImpl or the cast throws ClassCastException.
    systemConfig.registerExtensionDelegates((SystemConfigurationImpl) ServerDependencies.getSystemConfiguration());
    ServerDependencies.setSystemConfiguration( systemConfig );
    return systemConfig;
  }

  public static MutableSystemConfigurationImpl initWithStartupCallback( Consumer<MutableSystemConfigurationImpl> callback ) {
    MutableSystemConfigurationImpl systemConfig = new MutableSystemConfigurationImpl() {
      @Override
      public void start() throws Exception {
        // The callback runs only after super.start returns normally, so if start throws, the
        // callback is never called.
        super.start();
        callback.accept(this);
      }

      @Override
      public void start( File mainFile, File... overrideFiles ) throws Exception {
        super.start( mainFile, overrideFiles );
        callback.accept(this);
      }
    };
    return registerSystemConfig(systemConfig);
  }

  private MutableSystemConfigurationImpl() {
    super();
  }

  @Override
  public void setParameterValue(ParameterKey key, Object value ) throws IllegalArgumentException {
    setParameterNoDynamicCheck(key, value);
  }
}
