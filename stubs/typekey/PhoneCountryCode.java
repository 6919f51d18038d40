// Stand-in for the platform's PhoneCountryCode typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class PhoneCountryCode extends StandInTypeKey<PhoneCountryCode> {
  public static final Supplier<StandInTypeList<PhoneCountryCode>> TYPE = StandInTypeList.ref(PhoneCountryCode.class);
  public static final PhoneCountryCode TC_US = new PhoneCountryCode("US");
  public static final PhoneCountryCode TC_CA = new PhoneCountryCode("CA");

  private PhoneCountryCode(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static PhoneCountryCode getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
