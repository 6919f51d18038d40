/*
 * Integer array prop of exactly three values, min, median and max, whose random pick draws from a
 * bell curve instead of choosing an element.
 */
package com.elnovio.pl.performance.props;

import com.google.common.base.Preconditions;

import gw.api.datagen.DatagenUtil;

import java.io.Serializable;

public class BellProp extends ArrayProp<Integer> implements Serializable
{
  static final long serialVersionUID = 2L;

  public BellProp(String name, Integer[] value) {
    super(name, value);
  }

  public void validatePropValue(Integer[] value) {
    super.validatePropValue(value);
    // The Prop constructor runs this check, so a wrong-length array fails before the prop is
    // registered in the holder.
    Preconditions.checkArgument(value.length == 3, "BellProp arrays must have exactly 3 elements (Min, Median, Max)");
  }

  public Integer getRandom() {
    Integer[] possibles = _value;
    return DatagenUtil.getRandomBellCurve(possibles[0], possibles[1], possibles[2]);
  }
}
