// Stand-in for the platform's AddressType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class AddressType extends StandInTypeKey<AddressType> {
  public static final Supplier<StandInTypeList<AddressType>> TYPE = StandInTypeList.ref(AddressType.class);
  public static final AddressType TC_HOME = new AddressType("home");
  public static final AddressType TC_BUSINESS = new AddressType("business");
  public static final AddressType TC_BILLING = new AddressType("billing");
  public static final AddressType TC_OTHER = new AddressType("other");

  private AddressType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static AddressType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
