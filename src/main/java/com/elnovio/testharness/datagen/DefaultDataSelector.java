package com.elnovio.testharness.datagen;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.util.DateUtil;
import gw.api.util.Range;
import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IDateTimeOrdering;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.currency.MonetaryAmount;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import typekey.Currency;
import typekey.ValidationLevel;

/**
 * This {@link com.elnovio.testharness.datagen.EntityPropertyInfoSelector} will generate data for all entity property
 * infos excluding key and foreign key fields.  These key and foreign key fields must be explicitly set.
 * Declared default values are used unless default values are ignored.
 * </p><p>
 * For integer fields, a value derived from a running seed is fitted into the allowed range.  </p><p>
 *
 * For string fields, filler characters are followed by the seed number, cut to the width of the column.
 * </p><p>
 * For big decimals, the seed number is fitted into the precision, scale and range of the field.
 * </p>
 */

public class DefaultDataSelector implements EntityPropertyInfoSelector {
  /**
   * Every generated value is derived from this running seed. Starting it at a random point keeps
   * separate selectors from producing the same values.
   */
  private AtomicInteger _seed = new AtomicInteger(Math.abs(GlobalRandomSource.GW_RANDOM.nextInt()));
  private static final String STRING_VALUE_BASIS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  public static final Date DEFAULT_DATE = DateUtil.currentDate();
  /**
   * 300000 ms is five minutes after DEFAULT_DATE, and DEFAULT_DATE is fixed when the class loads.
   */
  private static final Date DEFAULT_LATER_DATE = new Date(DEFAULT_DATE.getTime() + 300000);
  private boolean _ignoreDefaultValues;
  private boolean _useUtf8;

  /**
   * Gets the next sequence number.  Always use this automatically increment the next seed, or tests that rely on this
   * behavior will break.
   *
   * @return The next sequence number.  Will go back to 0 when Integer.MAX_VALUE is reached
   */
  public int getNextSeed() {
    // The counter is incremented atomically and wraps to 0 after Integer.MAX_VALUE, so callers
    // sharing one instance get successive values.
    return _seed.updateAndGet((prev) -> prev < Integer.MAX_VALUE ? prev+1 : 0);

  }

   private String getStringPopulationValue(IDataType adt, Bean bean, IEntityPropertyInfo property) {
     int nextSeed = getNextSeed();
     String panString = Integer.toString(nextSeed);
    Integer length = adt.asConstrainedDataType().getLength(bean, property);
    // A null length is treated as a column size of 0. Both builders then cut the result to an
    // empty string.
    int columnSize = length != null ? length.intValue() : 0;

    if (columnSize > 2048) {
      // Cap the generated string length
      columnSize = 2048;
    }
    // Divisor used to derive the filler length from the column size
    int panStrLength = 1 + nextSeed % 2 - panString.length();
    if (panStrLength == 0) {
      // Avoid division by zero
      panStrLength = 1;
    }

    // For example, seed 123 (odd, 3 digits) gives 1 + 1 - 3 = -1, so a 10-wide column yields
    // abs(10 / -1) = 10 filler characters.
    int valueLengthRemaining = Math.abs(columnSize / panStrLength);
    // The filler never exceeds the column size, so the builders only ever have to cut the result
    // down.
    if (valueLengthRemaining < 0 || valueLengthRemaining > columnSize) {
      // Keep the filler length within the column size
      valueLengthRemaining = columnSize;
    }

    if (_useUtf8) {
      return createUtf8String(panString, columnSize, valueLengthRemaining);
    } else {
      return createTraditionalString(panString, columnSize, valueLengthRemaining);
    }
  }

  String createUtf8String(String panString, int columnSize, int valueLengthRemaining) {
    // The seed digits come first and the filler follows. Every code point used is in the Basic
    // Multilingual Plane, one char each, so length() counts the characters.
    String retString = panString + generateRandomKanjiString(valueLengthRemaining);
    if (retString.length() > columnSize) {
      retString = retString.substring(0, columnSize);
    }
    return retString;
  }

  public static String generateRandomKanjiString(int len) {
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
      sb.append(generateRandomKanjiChar());
    }
    return sb.toString();
  }

  public static char[] generateRandomKanjiChar() {
    // Random code point in the CJK Unified Ideographs block, starting at 0x4E00 (decimal 19968)
    int decimalCodePoint = GlobalRandomSource.GW_RANDOM.NUM.nextInt(19968, 40899);
    return Character.toChars(decimalCodePoint);
  }

  /**
   * This pads with repeats of the alphabet, then appends the seed. When the filler already fills
   * the column, the seed digits are cut off: width 5, filler 5, seed "42" gives "ABCDE42", then
   * "ABCDE".
   */
  String createTraditionalString(String panString, int columnSize, int valueLengthRemaining) {
    // value length remaining
    int basisLength = STRING_VALUE_BASIS.length();
    StringBuilder retVal = new StringBuilder(valueLengthRemaining);
    while (valueLengthRemaining > 0) {
      int copySize = valueLengthRemaining > basisLength ? basisLength : valueLengthRemaining;
      retVal.append(STRING_VALUE_BASIS.substring(0, copySize));
      valueLengthRemaining -= copySize;
    }

    retVal.append(panString);
    String str = retVal.toString();
    if (str.length() > columnSize) {
      str = str.substring(0, columnSize);
    }

    return str;
  }

  private BigDecimal getBigDecimalPopulationValue(IDataType adt, Bean bean, IEntityPropertyInfo property) {
    Integer precision = adt.asConstrainedDataType().getPrecision(bean, property);
    Integer scale = adt.asConstrainedDataType().getScale(bean, property);
    if (scale == null) {
      scale = 0;
    }
    // A missing precision falls back to the scale, and never goes below 1.
    if (precision == null) {
      precision = Math.max(1, scale);
    }

    long seed = getNextSeed();
    String decimalString = String.valueOf(Math.abs(seed));
    // Only the lowest precision digits are kept: seed 123456 with precision 4 gives "3456".
    if (decimalString.length() > precision.intValue()) {
      decimalString = decimalString.substring(decimalString.length() - precision.intValue());
    }

    BigDecimal value = new BigDecimal(decimalString);
    if (seed < 0) {
      value = value.negate();
    }
    // With scale 2, "3456" becomes 34.56. This leaves at most precision minus scale digits before
    // the point.
    value = value.movePointLeft(scale);

    Range<? extends Number> range = adt.asConstrainedDataType().getRange(bean, property);
    // An open bound moves inward by one unit in the last decimal place, for example 0.01 at scale
    // 2.
    BigDecimal smallestIncrement = BigDecimal.ONE.movePointLeft(scale);
    BigDecimal min = NumberUtil.toBigDecimal(range.getStart());
    if (min != null) {
      min = range.isOpenStart() ? min.add(smallestIncrement) : min;
      value = value.max(min);
    }

    // The maximum is applied after the minimum. If the bounds cross, the maximum wins.
    BigDecimal max = NumberUtil.toBigDecimal(range.getEnd());
    if (max != null) {
      max = range.isOpenEnd() ? max.subtract(smallestIncrement) : max;
      value = value.min(max);
    }

    return value;
  }


  private TypeKey getTypeKeyFieldValue(List keys) {
    if (keys.size() == 0) {
      return null;
    }
    // The key is chosen round-robin by seed. An empty list gives null.
    return (TypeKey) keys.get(getNextSeed() % keys.size());
  }

  Object getTypeKeyValue(Bean bean, ITypekeyPropInfoInternal tkPropertyInfo) {
    if (tkPropertyInfo.getTypeList() == ValidationLevel.TYPE.get()) {
      // Validation level typekeys are left unset
      return null;
    }

    // Retired keys are removed from this list in place before the choice is made.
    List<? extends TypeKey> keys = tkPropertyInfo.getDynamicTypeKeys(bean);
    Iterator<? extends TypeKey> iter = keys.listIterator();
    while (iter.hasNext()) {
      if (iter.next().isRetired()) {
        // Remove retired entries
        iter.remove();
      }
    }

    return getTypeKeyFieldValue(keys);
  }

  @Override
  public Object getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
    IDataType adt = DataTypes.get(entityPropertyInfo);
    if (adt == null) {
      // No data type, nothing to populate
      return null;
    }

    // A declared default takes precedence over every generated value, including typekeys.
    if (!_ignoreDefaultValues) {
      // Use the default value if we can figure out what it is.  If we leave it as null or 0, we might hit a not-null
      // constraint
      if (InternalMethods.asIEntityPropInfoInternal(entityPropertyInfo).getDefaultValue() != null) {
        return InternalMethods.asIEntityPropInfoInternal(entityPropertyInfo).getDefaultValue();
      }
    }
    
    // Pick one of the non-retired typekeys of the list
    if (entityPropertyInfo instanceof ITypekeyPropertyInfo) {
      return getTypeKeyValue(bean, InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo) entityPropertyInfo));
    }
  
    // Links are not populated here
    if (entityPropertyInfo instanceof ILinkPropertyInfo) {
      return null;
    }

    // Keys are not populated here
    if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Key.class), adt.getValueType())) {
      return null;
    }

    if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.INTEGER(), adt.getValueType())) {
      Range<? extends Number> range = adt.asConstrainedDataType().getRange(bean, entityPropertyInfo);
      Number minValue = range.getStart();
      Number maxValue = range.getEnd();
      // A null bound means no limit on that side.
      int minAllowedValue = minValue == null ? Integer.MIN_VALUE : minValue.intValue();
      if (minValue != null && range.isOpenStart()) {
        minAllowedValue++;
      }
      int maxAllowedValue = maxValue == null ? Integer.MAX_VALUE : maxValue.intValue();
      if (maxValue != null && range.isOpenEnd()) {
        maxAllowedValue--;
      }
      int rawValue = getNextSeed();
      // For example, a closed range of 1..10 has size 10, so seed 37 gives 1 + 7 = 8. Across the
      // full int range the size wraps to 0, so the seed is added directly.
      int rangeSize = maxAllowedValue - minAllowedValue + 1;
      int value = minAllowedValue;
      if (rangeSize == 0) {
        value += rawValue;
      } else {
        value += rawValue % rangeSize;
      }
      return value;
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.BOOLEAN(), adt.getValueType())) {
      // The value alternates with the parity of the seed.
      return getNextSeed() % 2 == 0 ? Boolean.TRUE : Boolean.FALSE;
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.STRING(), adt.getValueType())) {
      return getStringPopulationValue(adt, bean, entityPropertyInfo);
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), adt.getValueType())) {
      Date retVal = DEFAULT_DATE;
      List<IDateTimeOrdering> dateTimeOrderings = entityPropertyInfo.getOwnersType_Entity().getTypeInfo_Entity().getDateTimeOrderings();
      for (IDateTimeOrdering dateTimeOrdering : dateTimeOrderings) {
        // A column that an ordering requires to be later than another column gets
        // DEFAULT_LATER_DATE. Every other date column gets DEFAULT_DATE, so the pair always
        // satisfies the ordering.
        if ((((Object) entityPropertyInfo).equals(dateTimeOrdering.getFirstColumn()) && dateTimeOrdering.getOperator().equals(Relop.GT_RELOP)) ||
            (((Object) entityPropertyInfo).equals(dateTimeOrdering.getSecondColumn()) && dateTimeOrdering.getOperator().equals(Relop.LT_RELOP))) {
          retVal = DEFAULT_LATER_DATE;
        }
      }

      return retVal;
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.BIG_DECIMAL(), adt.getValueType())) {
      return getBigDecimalPopulationValue(adt, bean, entityPropertyInfo);
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(MonetaryAmount.class),  entityPropertyInfo.getFeatureType())) {

      // The amount is in the column's currency, USD when it has none
      Currency currency = adt.asConstrainedDataType().getCurrency(bean, entityPropertyInfo);
      BigDecimal val =  getBigDecimalPopulationValue(adt, bean, entityPropertyInfo);
      return val != null ? new MonetaryAmount(val, currency != null ? currency : Currency.getTypeKey("usd")) : null;
    }

    return null;
  }

  public void setIgnoreDefaultValues(boolean b) {
    _ignoreDefaultValues = b;
  }

  public void setUseUtf8(boolean b) {
    _useUtf8 = b;
  }

}
