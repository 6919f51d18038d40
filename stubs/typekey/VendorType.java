// Stand-in for the platform's VendorType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class VendorType extends StandInTypeKey<VendorType> {
  public static final Supplier<StandInTypeList<VendorType>> TYPE = StandInTypeList.ref(VendorType.class);
  public static final VendorType TC_AUTOGLASS = new VendorType("autoglass");
  public static final VendorType TC_AUTOBODY = new VendorType("autobody");

  private VendorType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static VendorType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
