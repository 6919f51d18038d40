// Stand-in for the platform's ContactRel typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class ContactRel extends StandInTypeKey<ContactRel> {
  public static final Supplier<StandInTypeList<ContactRel>> TYPE = StandInTypeList.ref(ContactRel.class);
  public static final ContactRel TC_EMPLOYER = new ContactRel("employer");
  public static final ContactRel TC_GUARDIAN = new ContactRel("guardian");
  public static final ContactRel TC_PRIMARYCONTACT = new ContactRel("primarycontact");

  private ContactRel(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static ContactRel getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
