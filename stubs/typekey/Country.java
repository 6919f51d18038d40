// Stand-in for the platform's Country typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class Country extends StandInTypeKey<Country> {
  public static final Supplier<StandInTypeList<Country>> TYPE = StandInTypeList.ref(Country.class);
  public static final Country TC_US = new Country("US");
  public static final Country TC_CA = new Country("CA");
  public static final Country TC_GB = new Country("GB");
  public static final Country TC_JP = new Country("JP");

  private Country(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static Country getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
