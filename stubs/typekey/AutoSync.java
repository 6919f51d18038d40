// Stand-in for the platform's AutoSync typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class AutoSync extends StandInTypeKey<AutoSync> {
  public static final Supplier<StandInTypeList<AutoSync>> TYPE = StandInTypeList.ref(AutoSync.class);
  public static final AutoSync TC_ALLOW = new AutoSync("Allow");
  public static final AutoSync TC_DISALLOW = new AutoSync("Disallow");

  private AutoSync(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static AutoSync getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
