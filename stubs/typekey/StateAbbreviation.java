// Stand-in for the platform's StateAbbreviation typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class StateAbbreviation extends StandInTypeKey<StateAbbreviation> {
  public static final Supplier<StandInTypeList<StateAbbreviation>> TYPE = StandInTypeList.ref(StateAbbreviation.class);
  public static final StateAbbreviation TC_CA = new StateAbbreviation("CA");
  public static final StateAbbreviation TC_NY = new StateAbbreviation("NY");

  private StateAbbreviation(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static StateAbbreviation getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
