// Stand-in for the platform's State typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class State extends StandInTypeKey<State> {
  public static final Supplier<StandInTypeList<State>> TYPE = StandInTypeList.ref(State.class);
  public static final State TC_CA = new State("CA");
  public static final State TC_CT = new State("CT");
  public static final State TC_KS = new State("KS");
  public static final State TC_NY = new State("NY");
  public static final State TC_PA = new State("PA");
  public static final State TC_TX = new State("TX");
  public static final State TC_JP_01 = new State("JP-01");
  public static final State TC_JP_13 = new State("JP-13");
  public static final State TC_JP_14 = new State("JP-14");
  public static final State TC_JP_23 = new State("JP-23");
  public static final State TC_JP_27 = new State("JP-27");

  private State(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static State getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
