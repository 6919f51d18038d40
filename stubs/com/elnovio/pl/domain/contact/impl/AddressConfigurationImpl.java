// Stand-in for the platform's configuration of addresses: the address configuration it was given (the stand-in
// metadata configures none).
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressConfiguration;
import com.elnovio.pl.domain.contact.config.AddressConfig;
import com.elnovio.pl.system.dependency.PLDependencies;

public class AddressConfigurationImpl implements AddressConfiguration {
  private AddressConfig _config;

  public static void init() {
    PLDependencies.setAddressConfiguration(new AddressConfigurationImpl());
  }

  public AddressConfig getConfig() {
    return _config;
  }

  protected void setConfig(AddressConfig config) {
    _config = config;
  }
}
