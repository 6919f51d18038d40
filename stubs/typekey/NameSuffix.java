// Stand-in for the platform's NameSuffix typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class NameSuffix extends StandInTypeKey<NameSuffix> {
  public static final Supplier<StandInTypeList<NameSuffix>> TYPE = StandInTypeList.ref(NameSuffix.class);
  public static final NameSuffix TC_JR = new NameSuffix("jr");
  public static final NameSuffix TC_SR = new NameSuffix("sr");

  private NameSuffix(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static NameSuffix getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
