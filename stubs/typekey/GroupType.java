// Stand-in for the platform's GroupType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class GroupType extends StandInTypeKey<GroupType> {
  public static final Supplier<StandInTypeList<GroupType>> TYPE = StandInTypeList.ref(GroupType.class);
  public static final GroupType TC_GENERAL = new GroupType("general");
  public static final GroupType TC_SALVAGE = new GroupType("salvage");

  private GroupType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static GroupType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
