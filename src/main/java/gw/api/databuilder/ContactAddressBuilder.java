/*
 * Builds ContactAddress entities whose address property is filled from an address builder.
 */
package gw.api.databuilder;

import com.elnovio.pl.domain.contact.AddressBuilderBase;

import entity.ContactAddress;

public class ContactAddressBuilder extends DataBuilder<ContactAddress, ContactAddressBuilder> {

  public ContactAddressBuilder() {
    super(ContactAddress.TYPE.get());
  }

  public ContactAddressBuilder withAddress(AddressBuilderBase addrBuilder) {
    set(ContactAddress.ADDRESS_PROP.get(), addrBuilder);
    return this;
  }
}
