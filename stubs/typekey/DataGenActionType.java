// Stand-in for the platform's DataGenActionType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class DataGenActionType extends StandInTypeKey<DataGenActionType> {
  public static final Supplier<StandInTypeList<DataGenActionType>> TYPE = StandInTypeList.ref(DataGenActionType.class);
  public static final DataGenActionType TC_INITIALIZE = new DataGenActionType("initialize");

  private DataGenActionType(String code) {
    super(code);
  }
}
