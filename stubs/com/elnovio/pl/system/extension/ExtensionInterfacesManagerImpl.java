// Stand-in for the platform's manager of extension interfaces; the stand-in server has none to load.
package com.elnovio.pl.system.extension;

public class ExtensionInterfacesManagerImpl implements ExtensionInterfacesManager {
  public void start() {
  }

  public void stop() {
  }
}
