/*
 * Builds an AddressConfig by attaching each built AddressDef as a child, with its parent link set
 * back to the config.
 */
package com.elnovio.api.contact;

import com.elnovio.pl.domain.contact.config.AddressConfig;
import com.elnovio.pl.domain.contact.config.AddressDef;

public class AddressConfigBuilder {
  private final AddressConfig _config;

  public AddressConfigBuilder() {
    _config = new AddressConfig();
  }

  public AddressConfigBuilder withAddressDef(AddressDefBuilder addressDefBuilder) {
    AddressDef addressDef = addressDefBuilder.build();
    _config.addChild(addressDef);
    addressDef.setParent(_config);
    return this;
  }

  /**
   * Validates on every call and returns the same instance, so defs added after build also change
   * the config already returned.
   */
  public AddressConfig build() {
    _config.validate();
    return _config;
  }
}
