/*
 * Integer array prop of exactly two bounds, Min then Max, whose random pick passes the whole array
 * to the datagen range helper.
 */
package com.elnovio.pl.performance.props;

import com.google.common.base.Preconditions;

import gw.api.datagen.DatagenUtil;

import java.io.Serializable;

public class RangeProp extends ArrayProp<Integer> implements Serializable
{
  static final long serialVersionUID = 2L;

  public RangeProp(String name, Integer[] value) {
    super(name, value);
  }

  public void validatePropValue(Integer[] value) {
    super.validatePropValue(value);
    // Reached only after the ArrayProp non-null and non-empty checks pass.
    Preconditions.checkArgument(value.length == 2, "RangeProp arrays must have exactly 2 elements [Min, Max) - lower bound inclusive, upper bound exclusive");
  }

  public Integer getRandom() {
    return DatagenUtil.getRandomInIntegerRange(_value);
  }

}
