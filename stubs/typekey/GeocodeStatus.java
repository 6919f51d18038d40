// Stand-in for the platform's GeocodeStatus typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class GeocodeStatus extends StandInTypeKey<GeocodeStatus> {
  public static final Supplier<StandInTypeList<GeocodeStatus>> TYPE = StandInTypeList.ref(GeocodeStatus.class);
  public static final GeocodeStatus TC_NONE = new GeocodeStatus("none");
  public static final GeocodeStatus TC_EXACT = new GeocodeStatus("exact");
  public static final GeocodeStatus TC_FAILURE = new GeocodeStatus("failure");
  public static final GeocodeStatus TC_POSTALCODE = new GeocodeStatus("postalcode");
  public static final GeocodeStatus TC_CITY = new GeocodeStatus("city");

  private GeocodeStatus(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static GeocodeStatus getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
