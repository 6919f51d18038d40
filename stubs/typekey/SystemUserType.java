// Stand-in for the platform's SystemUserType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class SystemUserType extends StandInTypeKey<SystemUserType> {
  public static final Supplier<StandInTypeList<SystemUserType>> TYPE = StandInTypeList.ref(SystemUserType.class);
  public static final SystemUserType TC_SYSSERVICES = new SystemUserType("sysservices");

  private SystemUserType(String code) {
    super(code);
  }
}
