// Stand-in for the platform's OfficialIDType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class OfficialIDType extends StandInTypeKey<OfficialIDType> {
  public static final Supplier<StandInTypeList<OfficialIDType>> TYPE = StandInTypeList.ref(OfficialIDType.class);
  public static final OfficialIDType TC_SSN = new OfficialIDType("SSN");
  public static final OfficialIDType TC_FEIN = new OfficialIDType("FEIN");

  private OfficialIDType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static OfficialIDType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
