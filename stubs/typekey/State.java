// Stand-in for the platform's State typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class State extends StandInTypeKey<State> {
  public static final Supplier<StandInTypeList<State>> TYPE = StandInTypeList.ref(State.class);
  public static final State TC_AK = new State("AK");
  public static final State TC_AL = new State("AL");
  public static final State TC_AR = new State("AR");
  public static final State TC_AZ = new State("AZ");
  public static final State TC_CA = new State("CA");
  public static final State TC_CO = new State("CO");
  public static final State TC_CT = new State("CT");
  public static final State TC_DE = new State("DE");
  public static final State TC_FL = new State("FL");
  public static final State TC_GA = new State("GA");
  public static final State TC_HI = new State("HI");
  public static final State TC_IA = new State("IA");
  public static final State TC_ID = new State("ID");
  public static final State TC_IL = new State("IL");
  public static final State TC_IN = new State("IN");
  public static final State TC_KS = new State("KS");
  public static final State TC_KY = new State("KY");
  public static final State TC_LA = new State("LA");
  public static final State TC_MA = new State("MA");
  public static final State TC_MD = new State("MD");
  public static final State TC_ME = new State("ME");
  public static final State TC_MI = new State("MI");
  public static final State TC_MN = new State("MN");
  public static final State TC_MO = new State("MO");
  public static final State TC_MS = new State("MS");
  public static final State TC_MT = new State("MT");
  public static final State TC_NC = new State("NC");
  public static final State TC_ND = new State("ND");
  public static final State TC_NE = new State("NE");
  public static final State TC_NH = new State("NH");
  public static final State TC_NJ = new State("NJ");
  public static final State TC_NM = new State("NM");
  public static final State TC_NV = new State("NV");
  public static final State TC_NY = new State("NY");
  public static final State TC_OH = new State("OH");
  public static final State TC_OK = new State("OK");
  public static final State TC_OR = new State("OR");
  public static final State TC_PA = new State("PA");
  public static final State TC_RI = new State("RI");
  public static final State TC_SC = new State("SC");
  public static final State TC_SD = new State("SD");
  public static final State TC_TN = new State("TN");
  public static final State TC_TX = new State("TX");
  public static final State TC_UT = new State("UT");
  public static final State TC_VA = new State("VA");
  public static final State TC_VT = new State("VT");
  public static final State TC_WA = new State("WA");
  public static final State TC_WI = new State("WI");
  public static final State TC_WV = new State("WV");
  public static final State TC_WY = new State("WY");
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
