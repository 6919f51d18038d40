// Stand-in for the platform's ZoneType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class ZoneType extends StandInTypeKey<ZoneType> {
  public static final Supplier<StandInTypeList<ZoneType>> TYPE = StandInTypeList.ref(ZoneType.class);
  public static final ZoneType TC_STATE = new ZoneType("state");
  public static final ZoneType TC_COUNTY = new ZoneType("county");
  public static final ZoneType TC_CITY = new ZoneType("city");
  public static final ZoneType TC_ZIP = new ZoneType("zip");

  private ZoneType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static ZoneType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
