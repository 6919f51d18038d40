// Stand-in for the platform's DataGenStatusType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class DataGenStatusType extends StandInTypeKey<DataGenStatusType> {
  public static final Supplier<StandInTypeList<DataGenStatusType>> TYPE = StandInTypeList.ref(DataGenStatusType.class);
  public static final DataGenStatusType TC_SUCCEED = new DataGenStatusType("succeed");

  private DataGenStatusType(String code) {
    super(code);
  }
}
