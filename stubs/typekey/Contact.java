// Stand-in for the platform's Contact subtype typelist: its codes name the entity subtypes of Contact.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class Contact extends StandInTypeKey<Contact> {
  public static final Supplier<StandInTypeList<Contact>> TYPE = StandInTypeList.ref(Contact.class);
  public static final Contact TC_PERSON = new Contact("Person");
  public static final Contact TC_COMPANY = new Contact("Company");
  public static final Contact TC_USERCONTACT = new Contact("UserContact");
  public static final Contact TC_DOCTOR = new Contact("Doctor");

  private Contact(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static Contact getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
