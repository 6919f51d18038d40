/*
 * Cycles through the type keys of a type list in list order, using an atomic counter to choose the
 * position.
 */
package gw.api.databuilder;

import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.pl.persistence.type.TypeListTypeReference;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SequentialTypeKeyGenerator implements ValueGenerator<TypeKey> {
  private final TypeListTypeReference<?> _typeListType;
  private final AtomicInteger _key;

  public SequentialTypeKeyGenerator(TypeListTypeReference<?> typeListType){
    _key = new AtomicInteger();
    _typeListType = typeListType;
  }

  public TypeKey create(BuilderContext context) {
    // The list is fetched from the reference on every call, not cached.
    List typeKeys = _typeListType.get().getTypeKeys();
    int newKey = _key.getAndIncrement();
    // The modulo wraps the counter around the list. With three keys, the calls return the keys at
    // positions 0, 1, 2, then 0 again. An empty list makes the modulo throw ArithmeticException.
    return (TypeKey) typeKeys.get(newKey % typeKeys.size());
  }

  public IType getValueType() {
    return _typeListType.get();
  }

}
