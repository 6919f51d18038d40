// Stand-in for the platform's LocaleType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class LocaleType extends StandInTypeKey<LocaleType> {
  public static final Supplier<StandInTypeList<LocaleType>> TYPE = StandInTypeList.ref(LocaleType.class);
  public static final LocaleType TC_EN_US = new LocaleType("en_US");

  private LocaleType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static LocaleType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
