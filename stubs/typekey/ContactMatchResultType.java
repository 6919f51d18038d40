// Stand-in for the platform's ContactMatchResultType typelist (how closely an address book search matches).
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class ContactMatchResultType extends StandInTypeKey<ContactMatchResultType> {
  public static final Supplier<StandInTypeList<ContactMatchResultType>> TYPE = StandInTypeList.ref(ContactMatchResultType.class);
  public static final ContactMatchResultType TC_CLOSE_MATCH = new ContactMatchResultType("close_match");

  private ContactMatchResultType(String code) {
    super(code);
  }
}
