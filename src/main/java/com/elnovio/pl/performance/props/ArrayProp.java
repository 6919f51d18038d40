/*
 * Named, non-empty array prop whose elements can be read as a list or picked at random through the
 * datagen utility.
 */
package com.elnovio.pl.performance.props;

import com.google.common.base.Preconditions;

import gw.api.datagen.DatagenUtil;

import java.util.Arrays;
import java.util.List;

public class ArrayProp<T> extends Prop<T[]>
{
  static final long serialVersionUID = 2L;

  public ArrayProp(String name, T[] value)  {
    super(name, value);
  }

  public void validatePropValue(T[] value) {
    super.validatePropValue(value);
    // Runs after the base null check, so length is never read from a null array.
    Preconditions.checkArgument(value.length != 0);
  }

  public List<T> asList() {
    return Arrays.asList(getValue());
  }

  public T getRandom() {
    T[] possibles = getValue();
    return possibles[DatagenUtil.getRandomNumber(possibles.length)];    
  }

  public String toString() {
    return Arrays.toString(_value);
  }
}
