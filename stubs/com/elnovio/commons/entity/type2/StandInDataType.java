// Stand-in for the platform's data types of entity columns: a named type with the Java class of its values and its
// constraints (length of text, precision and scale of decimals; no ranges). A stand-in property has the type its
// getter names with @StandInDataType.Named, else the one of its value class (text of 60 characters, integer, bit,
// datetime, decimal(18,2), typekey, foreign key, the key of the entity itself, ...).
package com.elnovio.commons.entity.type2;

import gw.api.util.Range;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInDataType implements IDataType, IDataType.ConstrainedDataType, IDataType.PersistentDataType {
  private static final Map<String, StandInDataType> TYPES = new ConcurrentHashMap<String, StandInDataType>();

  static {
    define("varchar", String.class, 60, null, null);
    define("phone", String.class, 30, null, null);
    define("ssn", String.class, 11, null, null);
    define("claimnumber", String.class, 40, null, null);
    define("creditcardnumber", String.class, 19, null, null);
    define("duns", String.class, 11, null, null);
    define("employmentclassification", String.class, 6, null, null);
    define("speed", Integer.class, null, null, null);
    define("dateonly", Date.class, null, null, null);
    define("datetime", Date.class, null, null, null);
    define("integer", Integer.class, null, null, null);
    define("longint", Long.class, null, null, null);
    define("bit", Boolean.class, null, null, null);
    define("decimal", BigDecimal.class, null, 18, 2);
    define("currencyamount", gw.pl.currency.MonetaryAmount.class, null, 18, 2);
    define("typekey", gw.entity.TypeKey.class, null, null, null);
    define("foreignkey", Key.class, null, null, null);
    define("key", Key.class, null, null, null);
  }

  private final String _name;
  private final Class<?> _valueClass;
  private final Integer _length;
  private final Integer _precision;
  private final Integer _scale;

  private StandInDataType(String name, Class<?> valueClass, Integer length, Integer precision, Integer scale) {
    _name = name;
    _valueClass = valueClass;
    _length = length;
    _precision = precision;
    _scale = scale;
  }

  private static void define(String name, Class<?> valueClass, Integer length, Integer precision, Integer scale) {
    TYPES.put(name, new StandInDataType(name, valueClass, length, precision, scale));
  }

  /** The text type of the given length: "varchar" for 60 characters, else "varchar(length)". */
  public static StandInDataType varchar(int length) {
    return length == 60 ? named("varchar") : TYPES.computeIfAbsent("varchar(" + length + ")", n -> new StandInDataType(n, String.class, length, null, null));
  }

  /** The data type of the name, or null. */
  public static StandInDataType named(String name) {
    return TYPES.get(name);
  }

  /** The data type of a column whose values are of the class (an entity class gives the foreign key type). */
  public static StandInDataType forValueClass(Class<?> valueClass) {
    if (valueClass == null) {
      return null;
    }
    if (valueClass.isPrimitive()) {
      valueClass = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(valueClass, 1), 0).getClass();
    }
    if (entity.KeyableBean.class.isAssignableFrom(valueClass)) {
      return named("foreignkey");
    }
    if (Key.class.isAssignableFrom(valueClass)) {
      return named("key");
    }
    for (String name : new String[]{"varchar", "integer", "longint", "bit", "datetime", "decimal", "currencyamount", "typekey"}) {
      if (named(name)._valueClass.isAssignableFrom(valueClass)) {
        return named(name);
      }
    }
    return null;
  }

  /** Names the data type of the property that the getter reads. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface Named {
    String value();
  }

  public String getName() {
    return _name;
  }

  public IType getValueType() {
    return TypeSystem.get(_valueClass);
  }

  public ConstrainedDataType asConstrainedDataType() {
    return this;
  }

  public PersistentDataType asPersistentDataType() {
    return this;
  }

  public Integer getLength(Object owner, IPropertyInfo property) {
    return _length;
  }

  public Integer getPrecision(Object owner, IPropertyInfo property) {
    return _precision;
  }

  public Integer getScale(Object owner, IPropertyInfo property) {
    return _scale;
  }

  /** The stand-in types have no range constraints: both ends are open-ended (null). */
  public Range<? extends Number> getRange(Object owner, IPropertyInfo property) {
    return new Range<Number>(null, null, false, false);
  }

  /** Amounts of the stand-in are in US dollars. */
  public typekey.Currency getCurrency(Object owner, IPropertyInfo property) {
    return typekey.Currency.getTypeKey("usd");
  }

  public GWJdbcType getJdbcType() {
    if (_valueClass == Key.class || gw.entity.TypeKey.class.equals(_valueClass)) {
      return GWJdbcType.BIGINT;
    }
    return _valueClass == gw.pl.currency.MonetaryAmount.class ? GWJdbcType.DECIMAL : GWJdbcType.valueOf(_valueClass);
  }

  public boolean isEncrypted() {
    return false;
  }

  @Override
  public String toString() {
    return _name;
  }

  public int getLength() {
    return _length == null ? 0 : _length;
  }
}
