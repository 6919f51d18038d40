// Stand-in for the platform's LoadFactorType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class LoadFactorType extends StandInTypeKey<LoadFactorType> {
  public static final Supplier<StandInTypeList<LoadFactorType>> TYPE = StandInTypeList.ref(LoadFactorType.class);
  public static final LoadFactorType TC_PERCENT = new LoadFactorType("percent");

  private LoadFactorType(String code) {
    super(code);
  }
}
