// Stand-in for the platform's UserAttributeType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class UserAttributeType extends StandInTypeKey<UserAttributeType> {
  public static final Supplier<StandInTypeList<UserAttributeType>> TYPE = StandInTypeList.ref(UserAttributeType.class);
  public static final UserAttributeType TC_LANGUAGE = new UserAttributeType("language");
  public static final UserAttributeType TC_EXPERTISE = new UserAttributeType("expertise");

  private UserAttributeType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static UserAttributeType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
