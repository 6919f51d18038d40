/*
 * Picks a random line from contacttaxids.txt. The file is loaded once from ResourceFileSelector's
 * default location into a static list that every instance shares.
 */
package com.elnovio.testharness.datagen.perf;

import java.util.List;
import java.util.Random;

public class RandomTaxIDSelector {

  private static List<String> _sharedList = null;

  private int _size;
  private int _start;
  private Random _generator;

  public RandomTaxIDSelector(int size, Random generator) {
    this(size, 0, generator);
  }

  public RandomTaxIDSelector(int size, int start, Random generator) {
    _size = size;
    _start = start;
    _generator = generator;
  }

  public String getValue() {
    // The index falls in [_start, _start + _size - 1]; for example, size 100 and start 50 give
    // indexes 50 to 149.
    return getList().get(_generator.nextInt(_size) + _start);
  }

  protected List<String> getList() {
      synchronized (this) {
        if (_sharedList == null) {
          _sharedList = ResourceFileSelector.loadListFromDefaultLocation("contacttaxids.txt");
        }
      }
    return _sharedList;
  }
}
