/*
 * Makes sure the Gosu type system is ready for tests. It reinitializes when Gosu is not yet
 * initialized, or when the registry still names the default commons service init. Reinitializing
 * loads config access, points the Registry at the registry XML file and then reinitializes the
 * runtime with the default path entries.
 */
package gw.testharness.v3;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.util.gosu.GosuModuleUtil;

import gw.config.DefaultCommonsServiceKernelInit;
import gw.config.Registry;
import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;

public final class TypeSystemInitializer {

  private TypeSystemInitializer() {
  }

  public static boolean shouldInitializeTypeSystem() {
    return !GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).isInitialized()
           || DefaultCommonsServiceKernelInit.class.getName().equals(Registry.instance().getCommonServiceInit());
  }

  public static void initializeTypeSystem() {
    if (shouldInitializeTypeSystem()) {
      ConfigFileAccess.initIfNecessary();
      File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
      try {
        // The registry location has to be set before reinitializeRuntime so that the runtime reads
        // this registry file.
        Registry.setLocation(file.toURI().toURL());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      GosuInitialization.instance(TypeSystem.getExecutionEnvironment( ))
        .reinitializeRuntime( GosuModuleUtil.createDefaultPathEntries(), new String[0] );
    }
  }
}
