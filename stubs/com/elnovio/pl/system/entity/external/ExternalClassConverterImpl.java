// Stand-in for the platform's converter between entities and the classes of external systems: the stand-in metadata
// declares no external classes, so it only keeps the converter in use.
package com.elnovio.pl.system.entity.external;

public class ExternalClassConverterImpl {
  private static ExternalClassConverterImpl _instance;

  public static void init() {
    _instance = new ExternalClassConverterImpl();
  }

  public static ExternalClassConverterImpl getInstance() {
    return _instance;
  }
}
