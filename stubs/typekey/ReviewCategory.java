// Stand-in for the platform's ReviewCategory typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class ReviewCategory extends StandInTypeKey<ReviewCategory> {
  public static final Supplier<StandInTypeList<ReviewCategory>> TYPE = StandInTypeList.ref(ReviewCategory.class);
  public static final ReviewCategory TC_GENERAL = new ReviewCategory("general");

  private ReviewCategory(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static ReviewCategory getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
