// Stand-in for the platform's configuration parameters.
package gw.api.system;

public class PLConfigParameters {
  public static final Parameter<String> PublicIDPrefix = new Parameter<>("PublicIDPrefix", "pl");

  /** A named configuration value, read from the system property of its name. */
  public static class Parameter<T> {
    private final String _name;
    private final T _default;

    Parameter(String name, T defaultValue) {
      _name = name;
      _default = defaultValue;
    }

    public Object getValue() {
      String value = System.getProperty(_name);
      return value != null ? value : _default;
    }
  }
}
