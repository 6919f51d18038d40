// Stand-in for the platform's GlobalRandomSource: one shared random source.
package com.elnovio.pl.system.random;

public class GlobalRandomSource {
  public static final GWRandom GW_RANDOM = new GWRandom();
}
