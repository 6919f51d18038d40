// Stand-in for the platform's Weekdays typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class Weekdays extends StandInTypeKey<Weekdays> {
  public static final Supplier<StandInTypeList<Weekdays>> TYPE = StandInTypeList.ref(Weekdays.class);
  public static final Weekdays TC_MONDAY = new Weekdays("monday");
  public static final Weekdays TC_TUESDAY = new Weekdays("tuesday");
  public static final Weekdays TC_WEDNESDAY = new Weekdays("wednesday");
  public static final Weekdays TC_THURSDAY = new Weekdays("thursday");
  public static final Weekdays TC_FRIDAY = new Weekdays("friday");
  public static final Weekdays TC_SATURDAY = new Weekdays("saturday");
  public static final Weekdays TC_SUNDAY = new Weekdays("sunday");

  private Weekdays(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static Weekdays getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
