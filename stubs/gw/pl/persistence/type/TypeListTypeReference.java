// Stand-in for the platform's reference to the type of a typelist.
package gw.pl.persistence.type;

import gw.entity.ITypeList;

import java.util.function.Supplier;

public class TypeListTypeReference<T> implements Supplier<ITypeList> {
  private final Supplier<? extends ITypeList> _typeList;

  public TypeListTypeReference(Supplier<? extends ITypeList> typeList) {
    _typeList = typeList;
  }

  public ITypeList get() {
    return _typeList.get();
  }
}
