// Stand-in for the platform's table group of the configuration file.
package com.elnovio.pl.system.server.config;

public class Tablegroup {
  private String _name;

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }
}
