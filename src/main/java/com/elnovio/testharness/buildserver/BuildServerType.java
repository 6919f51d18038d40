package com.elnovio.testharness.buildserver;

/**
 * Each constant's stored name equals its identifier. getByName matches against that stored name.
 */
public enum BuildServerType {

  /**
   * The standard Elnovio applications tools harness
   */
  ToolsHarness("ToolsHarness"),

  /**
   * The TeamCity build server by Jetbrains
   */
  TeamCity("TeamCity"),

  /**
   * The Bamboo build server by Atlassian
   */
  Bamboo("Bamboo"),

  /**
   * The Jenkins build server
   */
  Jenkins("Jenkins"),

  /**
   * An unknown build server.
   */
  Unknown("Unknown");

  private final String _name;

  BuildServerType(String name) {
    _name = name;
  }

  /**
   * Gets the name of this server type.
   * @return the name of this type.
   */
  public String getName() {
    return _name;
  }

  /**
   * Gets a build server type by its name.
   * @param name the name of the server type to fetch.
   * @return the build server type whose name is the given name, or
   *   Unknown if no such type could be found.
   */
  public static BuildServerType getByName(String name) {
    // This never returns null. A null or unmatched name gives Unknown.
    if (name == null) {
      return BuildServerType.Unknown;
    } else {
      for (BuildServerType type : values()) {
        // Case is ignored, so "jenkins" and "JENKINS" both give Jenkins.
        if (type._name.equalsIgnoreCase(name)) {
          return type;
        }
      }
      return BuildServerType.Unknown;
    }
  }
}
