// Stand-in for the platform's gw.entity.ITypeList: the type of a typelist, whose values are its typekeys.
package gw.entity;

import java.util.List;

public interface ITypeList extends gw.lang.reflect.IType {
  /** The typekeys that are not retired. */
  List<? extends TypeKey> getTypeKeys();

  List<? extends TypeKey> getTypeKeys(boolean includeRetired);

  /** The typekey of the code, or null. */
  TypeKey getTypeKey(String code);
}
