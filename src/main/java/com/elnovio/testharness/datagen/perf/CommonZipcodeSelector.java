/*
 * String selector over a resource list of common postal codes, reading the multibyte file when
 * multibyte data is configured. Its pool-size factor of 0.25 is far below AddressSelector's 2.0.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.testharness.datagen.MultibyteConfig;

import java.util.Random;

public class CommonZipcodeSelector extends StringResourceFileSelector {
  public CommonZipcodeSelector(int dbSize) {
    this(dbSize, 0, 1);
  }

  public CommonZipcodeSelector(int dbSize, int loadHostNumber, int numLoadHosts) {
    this(dbSize, loadHostNumber, numLoadHosts,  GlobalRandomSource.GW_RANDOM);
  }

  public CommonZipcodeSelector(int dbSize, int loadHostNumber, int numLoadHosts, Random random) {
    super(dbSize, loadHostNumber, numLoadHosts, random);
  }

  @Override
  protected String getFilename() {
    // The multibyte setting is read each time the base class asks for the name.
    return MultibyteConfig.isMultibyte() ? "commonzipcodes_multibyte.txt" : "commonzipcodes.txt";
  }

  @Override
  public double getPoolSizeFactor() {
    return 0.25;
  }
}
