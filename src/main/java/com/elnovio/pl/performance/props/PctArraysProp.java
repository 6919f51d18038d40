/*
 * Couples an item array with a parallel array of percentages that must total 100, matched by
 * index, and offers one item's share, an item-to-percentage map, a weighted random pick and a
 * printable listing.
 */
package com.elnovio.pl.performance.props;

import com.google.common.base.Preconditions;
import com.google.gdata.util.common.base.Pair;

import gw.api.datagen.DatagenUtil;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PctArraysProp<T> extends Prop<Pair<T[], Double[]>>
{
  static final long serialVersionUID = 2L;
  
  public PctArraysProp(String name, Pair<T[], Double[]> value)  {
    super(name, value);
  }

  public void validatePropValue(Pair<T[], Double[]> value) {
    super.validatePropValue(value);
    Double[] values = value.getSecond();
    double total = 0;
    for (Double pct : values) {
      total += pct;
    }
    // The tolerance absorbs floating-point drift, so thirds written as 33.3333333, 33.3333333 and
    // 33.3333334 still pass.
    Preconditions.checkArgument(Math.abs(total - 100) < 0.000001, "Percentages in array must equal 100%");
  }

  /**
   * Returns the percentage configured for the given item
   * @return  the percentage specified for this item in the property
   */
  public double getPct(T indexItem) {
    Pair<T[], Double[]> value = getValue();
    T[] ts = value.getFirst();
    Double[] pcts = value.getSecond();
    // Linear scan returning the first matching item's percentage; an absent item throws.
    for (int i = 0; i < ts.length; i++) {
      T t = ts[i];
      if (t.equals(indexItem)) {
        return pcts[i];
      }
    }
    throw new IllegalArgumentException("No percentage as the item: " + indexItem + " is not in the list ");
  }

  public Double[] getPcts() {
    return getValue().getSecond();
  }

  public Map<T, Double> asValueMap() {
    T[] ts = getValue().getFirst();
    Double[] doubles = getPcts();
    Map<T, Double> map = new ConcurrentHashMap<T, Double>();

    // A repeated item keeps the percentage of its last occurrence.
    for (int i = 0; i < ts.length; i++) {
      T value = ts[i];
      double pct = doubles[i];
      map.put(value, pct);
    }
    return map;
  }

  public T getWeightedRandom() {
    // Subtracts each percentage from the 0–100 draw in turn: with 20, 50, 30 and a draw of 60, the
    // first leaves 40, and 40 < 50 picks the second item.
    double random = DatagenUtil.getRandom().nextDouble() * 100;
    T[] ts = getValue().getFirst();
    Double[] pcts = getValue().getSecond();
    for (int i = 0; i < pcts.length; i++) {
      Double pct = pcts[i];
      if (random < pct) {
        return ts[i];
      } else {
        random -= pct;
      }
    }
    // Reachable when rounding leaves the total just under 100 and the draw lands above it.
    throw new RuntimeException("Should have picked a random value!");
  }




  private static final DecimalFormat _outputFormat = new DecimalFormat("#.####");
  public String toString() {
    Pair<T[], Double[]> value = getValue();
    T[] ts = value.getFirst();
    Double[] pcts = value.getSecond();
    StringBuilder array = new StringBuilder();
    array.append("[ ");
    for (int i = 0; i < pcts.length; i++) {
      Double pct = pcts[i];
      T t = ts[i];
      // Item and percentage print with no separator, the percentage at most four decimals: item A
      // at 12.5 gives ( A12.5 ).
      array.append(" ( ").append(t.toString()).append(_outputFormat.format(pct)).append(" ), ");
    }
    array.append(" ]");
    return _name + " : " + array.toString();
  }
}
