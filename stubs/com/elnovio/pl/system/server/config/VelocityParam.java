// Stand-in for the platform's velocity setting of the configuration file (a name and a value).
package com.elnovio.pl.system.server.config;

public class VelocityParam {
  private String _name;
  private String _value;

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getValue() {
    return _value;
  }

  public void setValue(String value) {
    _value = value;
  }
}
