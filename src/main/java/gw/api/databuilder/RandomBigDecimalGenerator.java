/*
 * Generates random decimal numbers with a fixed number of digit positions and a fixed number of
 * them after the point. The constructor checks the sizes, and create builds a digit string and
 * parses it as a BigDecimal.
 */
package gw.api.databuilder;

import com.google.common.base.Preconditions;

import gw.api.datagen.DatagenUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;

public class RandomBigDecimalGenerator implements ValueGenerator<BigDecimal> {

  private final int _precision;
  private final int _scale;

  public RandomBigDecimalGenerator() {
    // Defaults to ten positions, two of them after the decimal point.
    this(10, 2);
  }

  public RandomBigDecimalGenerator(int precision, int scale) {
    Preconditions.checkArgument(precision > 0, "Precision must be positive. Got %s", precision);
    Preconditions.checkArgument(scale >= 0, "Scale must be non-negative. Got %s", scale);
    // Together these checks keep decimalIndex in create at zero or above. A scale equal to
    // precision is allowed.
    Preconditions.checkArgument(precision >= scale, "Scale must not exceed precision. Got precision %s, scale %s", precision, scale);

    _precision = precision;
    _scale = scale;
  }

  @Override
  public BigDecimal create(BuilderContext context) {
    // With precision 10 and scale 2, decimalIndex is 8, so eight positions come before the point
    // and two after.
    int decimalIndex = _precision - _scale;
    assert decimalIndex >= 0 : decimalIndex;
    StringBuilder buf = new StringBuilder();
    for(int i = 0; i < _precision; i++) {
      // When scale is 0, decimalIndex equals precision and no point is ever appended, so the
      // result is a whole number.
      if(i == decimalIndex) {
        buf.append('.');
      }
      buf.append(DatagenUtil.getRandomNumber(0, 10));
    }

    return new BigDecimal(buf.toString());
  }

  @Override
  public IType getValueType() {
    return JavaTypes.BIG_DECIMAL();
  }
}
