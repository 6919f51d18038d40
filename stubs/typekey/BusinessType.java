// Stand-in for the platform's BusinessType typelist (an organization's kind of business); the stand-in defines no codes.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class BusinessType extends StandInTypeKey<BusinessType> {
  public static final Supplier<StandInTypeList<BusinessType>> TYPE = StandInTypeList.ref(BusinessType.class);

  private BusinessType(String code) {
    super(code);
  }
}
