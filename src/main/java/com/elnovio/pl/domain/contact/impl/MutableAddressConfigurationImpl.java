/*
 * Redeclares setConfig as a public override that only delegates, letting holders of this type
 * replace the address configuration.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.config.AddressConfig;

public class MutableAddressConfigurationImpl
    extends AddressConfigurationImpl{

  public MutableAddressConfigurationImpl() {
  }


  @Override
  public void setConfig(AddressConfig config) {
    super.setConfig(config);
  }
}
