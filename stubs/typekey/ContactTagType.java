// Stand-in for the platform's ContactTagType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class ContactTagType extends StandInTypeKey<ContactTagType> {
  public static final Supplier<StandInTypeList<ContactTagType>> TYPE = StandInTypeList.ref(ContactTagType.class);
  public static final ContactTagType TC_CLIENT = new ContactTagType("client");
  public static final ContactTagType TC_VENDOR = new ContactTagType("vendor");

  private ContactTagType(String code) {
    super(code);
  }

  private static Supplier<ContactTagType> constant(String code) {
    ContactTagType typeKey = new ContactTagType(code);
    return () -> typeKey;
  }

  /** The typekey of the code, or null. */
  public static ContactTagType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
