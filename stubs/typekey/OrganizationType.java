// Stand-in for the platform's OrganizationType typelist; the stand-in defines no codes.
package typekey;

import gw.entity.TypeKey;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public final class OrganizationType implements TypeKey {
  public static final Supplier<TypeList> TYPE = TypeList::new;

  private final String _code;

  public OrganizationType(String code) {
    _code = code;
  }

  public String getCode() {
    return _code;
  }

  /** The typelist of organization types. */
  public static final class TypeList {
    public List<OrganizationType> getTypeKeys(boolean includeRetired) {
      // Always empty, unlike the platform typelist.
      return Collections.emptyList();
    }
  }
}
