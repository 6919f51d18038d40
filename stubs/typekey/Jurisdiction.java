// Stand-in for the platform's Jurisdiction typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class Jurisdiction extends StandInTypeKey<Jurisdiction> {
  public static final Supplier<StandInTypeList<Jurisdiction>> TYPE = StandInTypeList.ref(Jurisdiction.class);
  public static final Jurisdiction TC_CA = new Jurisdiction("CA");
  public static final Jurisdiction TC_NY = new Jurisdiction("NY");

  private Jurisdiction(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static Jurisdiction getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
