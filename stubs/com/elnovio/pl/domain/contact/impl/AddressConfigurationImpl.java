// Stand-in for the platform's configuration of addresses: the stand-in metadata configures none.
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressConfiguration;
import com.elnovio.pl.system.dependency.PLDependencies;

public class AddressConfigurationImpl implements AddressConfiguration {
  public static void init() {
    PLDependencies.setAddressConfiguration(new AddressConfigurationImpl());
  }
}
