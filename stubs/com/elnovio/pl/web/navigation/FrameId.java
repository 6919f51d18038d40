// Stand-in for the platform's id of a browser window or frame of the web UI.
package com.elnovio.pl.web.navigation;

public final class FrameId {
  public static final FrameId MAIN = new FrameId("main");

  private final String _name;

  public FrameId(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public boolean equals(Object o) {
    return o instanceof FrameId && ((FrameId) o)._name.equals(_name);
  }

  public int hashCode() {
    return _name.hashCode();
  }

  public String toString() {
    return _name;
  }
}
