// Stand-in for the platform's VenueType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class VenueType extends StandInTypeKey<VenueType> {
  public static final Supplier<StandInTypeList<VenueType>> TYPE = StandInTypeList.ref(VenueType.class);
  public static final VenueType TC_COURT = new VenueType("court");

  private VenueType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static VenueType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
