// Stand-in for the platform's generated entity ContactTag.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.ContactTagType;

public interface ContactTag extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactTag");
  StandInEntityType.Prop ADDRESSBOOKUID_PROP = new StandInEntityType.Prop("ContactTag", "AddressBookUID");
  StandInEntityType.Prop TYPE_PROP = new StandInEntityType.Prop("ContactTag", "Type");

  String getAddressBookUID();

  ContactTagType getType();

  Contact getContact();
}
