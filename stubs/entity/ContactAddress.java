// Stand-in for the platform's generated entity ContactAddress.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ContactAddress extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactAddress");
  StandInEntityType.Prop ADDRESS_PROP = new StandInEntityType.Prop("ContactAddress", "Address");

  Address getAddress();

  void setAddress(Address value);

  Contact getContact();
}
