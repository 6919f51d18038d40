// Stand-in for the platform's TaxFilingStatusType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class TaxFilingStatusType extends StandInTypeKey<TaxFilingStatusType> {
  public static final Supplier<StandInTypeList<TaxFilingStatusType>> TYPE = StandInTypeList.ref(TaxFilingStatusType.class);
  public static final TaxFilingStatusType TC_SINGLE = new TaxFilingStatusType("single");
  public static final TaxFilingStatusType TC_JOINT = new TaxFilingStatusType("joint");

  private TaxFilingStatusType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static TaxFilingStatusType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
