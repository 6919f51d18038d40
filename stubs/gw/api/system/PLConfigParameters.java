// Stand-in for the platform's configuration parameters.
package gw.api.system;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;

public class PLConfigParameters {
  public static final Parameter<String> PublicIDPrefix = new Parameter<>("PublicIDPrefix", "pl");
  public static final Parameter<Boolean> ClusteringEnabled = new Parameter<>("ClusteringEnabled", false);
  public static final Parameter<String> StyleReportURL = new Parameter<>("StyleReportURL", null);
  public static final Parameter<String> WhiteListDocumentUploadMimeTypes = new Parameter<>("WhiteListDocumentUploadMimeTypes", null);

  /** A named configuration value: the one set on the system configuration, else the system property of its name. */
  public static class Parameter<T> implements ParameterKey<T> {
    private final String _name;
    private final T _default;

    Parameter(String name, T defaultValue) {
      _name = name;
      _default = defaultValue;
    }

    public String getName() {
      return _name;
    }

    public T getDefault() {
      return _default;
    }

    public boolean isPermanent() {
      return false;
    }

    public boolean isSemiPermanent() {
      return false;
    }

    public Object getValue() {
      SystemConfiguration config = ServerDependencies.getSystemConfiguration();
      Object set = config instanceof SystemConfigurationImpl ? ((SystemConfigurationImpl) config).getParameterValue(this) : null;
      if (set != null) {
        return set;
      }
      String value = System.getProperty(_name);
      return value != null ? value : _default;
    }
  }
}
