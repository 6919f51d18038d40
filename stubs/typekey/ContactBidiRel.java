// Stand-in for the platform's ContactBidiRel typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class ContactBidiRel extends StandInTypeKey<ContactBidiRel> {
  public static final Supplier<StandInTypeList<ContactBidiRel>> TYPE = StandInTypeList.ref(ContactBidiRel.class);
  public static final ContactBidiRel TC_EMPLOYER = new ContactBidiRel("employer");
  public static final ContactBidiRel TC_EMPLOYEE = new ContactBidiRel("employee");
  public static final ContactBidiRel TC_GUARDIAN = new ContactBidiRel("guardian");
  public static final ContactBidiRel TC_WARD = new ContactBidiRel("ward");
  public static final ContactBidiRel TC_PRIMARYCONTACT = new ContactBidiRel("primarycontact");

  private ContactBidiRel(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static ContactBidiRel getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
