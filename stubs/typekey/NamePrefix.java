// Stand-in for the platform's NamePrefix typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class NamePrefix extends StandInTypeKey<NamePrefix> {
  public static final Supplier<StandInTypeList<NamePrefix>> TYPE = StandInTypeList.ref(NamePrefix.class);
  public static final NamePrefix TC_MR = new NamePrefix("mr");
  public static final NamePrefix TC_MS = new NamePrefix("ms");
  public static final NamePrefix TC_DR = new NamePrefix("dr");

  private NamePrefix(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static NamePrefix getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
