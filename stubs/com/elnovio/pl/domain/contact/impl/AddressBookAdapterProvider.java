// Stand-in for the platform's access to the address book plugin: the IAddressBookAdapter of the plugin configuration.
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.addressbook.IAddressBookAdapter;

public class AddressBookAdapterProvider {
  public static IAddressBookAdapter getAdapter() {
    return PLDependencies.getPluginConfig().getPlugin(IAddressBookAdapter.class);
  }
}
