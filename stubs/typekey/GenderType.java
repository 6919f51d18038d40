// Stand-in for the platform's GenderType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class GenderType extends StandInTypeKey<GenderType> {
  public static final Supplier<StandInTypeList<GenderType>> TYPE = StandInTypeList.ref(GenderType.class);
  public static final GenderType TC_F = new GenderType("F");
  public static final GenderType TC_M = new GenderType("M");

  private GenderType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static GenderType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
