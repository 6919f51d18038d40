/*
 * Wraps arbitrary inputs in PackagedValue objects that put off producing the real value until a
 * builder context is available. create chooses a wrapper from the input's runtime kind in a fixed
 * order of checks. Then, if an expected type is given, it rejects a wrapper whose reported type is
 * not assignable to that type. Collections and Java arrays become a PackagedArray, which packages
 * each element recursively against the component type, so checks apply at every nesting level. The
 * only shared state is the single null wrapper.
 */
package gw.api.databuilder.populator;

import entity.KeyableBean;

import gw.api.databuilder.BuilderContext;
import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.ValueGenerator;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class PackagedValueFactory {

  public static PackagedValue create(IType expectedType, Object value) {
    PackagedValue result;

    // An already packaged value passes through unchanged, but the expected-type check below still
    // applies to it.
    if (value instanceof PackagedValue) {
      result = (PackagedValue) value;
    }
    else if (value == null) {
      // Null for an array-typed slot becomes an empty array, not null: with expectedType String[],
      // unpacking yields a zero-length String[].
      if (expectedType != null && expectedType.isArray()) {
        result = new PackagedArray(expectedType, Collections.emptySet());
      } else {
        result = PackagedNull.INSTANCE;
      }
    }
    else if (value instanceof Key) {
      // Keys and keyable beans are both stored as a key, and the bean is loaded from the context's
      // bundle at unpack time.
      result = new PackagedBean((Key) value);
    }
    else if (value instanceof KeyableBean) {
      result = new PackagedBean((KeyableBean) value);
    }
    else if (value instanceof DataBuilder) {
      result = new PackagedDataBuilder((DataBuilder) value);
    }
    else if(value instanceof ValueGenerator) {
      result = new PackagedValueGenerator((ValueGenerator) value);
    }
    else if (value instanceof Collection) {
      // Collections and arrays need an array expected type, because PackagedArray throws
      // IllegalArgumentException without one.
      result = new PackagedArray(expectedType, (Collection) value);
    }
    else if (value.getClass().isArray()) {
      result = new PackagedArray(expectedType, value);
    }
    else {
      // Any other object, e.g. a String, is kept as is and typed from its runtime object.
      result = new SimplePackagedValue(value);
    }

    // The check is skipped when no expected type is given, or when the wrapper reports no type, as
    // the null wrapper does. Example: expected Integer with value "x" reports String, which is not
    // assignable, so it throws.
    if (expectedType != null) {
      IType valueType = result.getValueType();
      if (valueType != null && !TypeUtil.isNominallyOrStructurallyAssignable(expectedType, valueType)) {
        throw new IllegalArgumentException("Value of type "+valueType+" is not compatible with expected type "+expectedType);
      }
    }
    return result;
  }

  /**
   * Untyped form: it does no assignability check, null maps to the shared null wrapper, and
   * collections or arrays throw.
   */
  public static PackagedValue create(Object value) {
    return create(null, value);
  }

  private PackagedValueFactory() {}

  private static class PackagedNull implements PackagedValue {
    /**
     * Stateless, so this one instance serves every null.
     */
    public static final PackagedNull INSTANCE = new PackagedNull();
    @Override
    public IType getValueType() {
      return null;
    }
    @Override
    public Object getUnpackaged(BuilderContext builderContext) {
      return null;
    }
  }

  private static class SimplePackagedValue implements PackagedValue {
    private final Object _value;

    public SimplePackagedValue(Object value) {
      _value = value;
    }
    @Override
    public IType getValueType() {
      return TypeSystem.getFromObject(_value);
    }
    @Override
    public Object getUnpackaged(BuilderContext builderContext) {
      return _value;
    }
  }

  private static class PackagedBean implements PackagedValue {
    private final Key _value;


    public PackagedBean(Key value) {
      _value = value;
    }
    public PackagedBean(KeyableBean value) {
      // Only the ID key is kept, and the value type comes from that key.
      this(value.getID());
    }
    @Override
    public IType getValueType() {
      return _value.getType();
    }
    @Override
    public Object getUnpackaged(BuilderContext builderContext) {
      // Each call loads the bean through the context's bundle, so the result belongs to that
      // context.
      return builderContext.getBundle().getBundle().loadBean(_value);
    }
  }

  private static class PackagedDataBuilder implements PackagedValue {
    private final DataBuilder<?, ? extends DataBuilder> _value;

    public PackagedDataBuilder(DataBuilder<?, ? extends DataBuilder> value) {
      _value = value;
    }
    @Override
    public IType getValueType() {
      return _value.getValueType();
    }
    @Override
    public Object getUnpackaged(BuilderContext builderContext) {
      // Type and creation are delegated to the builder, and every unpack calls create again.
      return _value.create(builderContext);
    }
  }

  private static class PackagedValueGenerator implements PackagedValue {
    private final ValueGenerator _value;

    public PackagedValueGenerator(ValueGenerator value) {
      _value = value;
    }
    @Override
    public IType getValueType() {
      return _value.getValueType();
    }
    @Override
    public Object getUnpackaged(BuilderContext builderContext) {
      return _value.create(builderContext);
    }
  }

  private static class PackagedArray implements PackagedArrayValue {
    private final ArrayList<PackagedValue> _value;
    private final IType _valueType;

    public PackagedArray(IType expectedType, Collection<?> unpackagedValues) {
      // Both checks run before any element is packaged. Each element is then packaged against the
      // component type, so a mismatched element throws here at construction.
      if (expectedType == null) {
        throw new IllegalArgumentException("Can't package an array value without an expected type.");
      }
      else if (!expectedType.isArray()) {
        throw new IllegalArgumentException("Expected type "+expectedType+" is not an array type.");
      }
      _valueType = expectedType;

      IType elementType = _valueType.getComponentType();
      _value = new ArrayList<PackagedValue>(unpackagedValues.size());
      for (Object unpackagedValue : unpackagedValues) {
        _value.add(PackagedValueFactory.create(elementType, unpackagedValue));
      }
    }

    public PackagedArray(IType expectedType, Object array) {
      // Java arrays, primitive ones included, are first copied into a list by reflection, and
      // Array.get boxes primitives.
      this(expectedType, arrayToCollection(array));
    }

    @Override
    public IType getValueType() {
      return _valueType;
    }
    @Override
    public Object getUnpackaged(BuilderContext builderContext) {
      // A fresh array is built on each call, sized from the current element count, so elements
      // added later through addElement are included.
      Object array = _valueType.getComponentType().makeArrayInstance(_value.size());
      for (int i = 0; i < _value.size(); i++) {
        _valueType.setArrayComponent(array, i, _value.get(i).getUnpackaged(builderContext));
      }
      return array;
    }

    @Override
    public void addElement(Object element) {
      // An added element gets the same component-type check as the elements given to the
      // constructor.
      _value.add(PackagedValueFactory.create(_valueType.getComponentType(), element));
    }

    private static Collection<?> arrayToCollection(Object array) {
      int length = Array.getLength(array);
      ArrayList<Object> collection = new ArrayList<Object>(length);
      for (int i = 0; i < length; i++) {
        collection.add(Array.get(array, i));
      }
      return collection;
    }
  }
}
