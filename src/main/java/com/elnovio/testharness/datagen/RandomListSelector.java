package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.List;
import java.util.Random;

/**
 * Draws random property values from a list of given values.
 */
public class RandomListSelector implements EntityPropertyInfoSelector {
  private List _selectList;
  protected Random _randomizer;

  /**
   * The default constructor that will reference the GW_RANDOM randomizer for random number generation.
   * @param selectList The list of values that the selector will randomly choose from when random value generation is requested.
   */
  public RandomListSelector(final List selectList) {
    this(selectList, GlobalRandomSource.GW_RANDOM);
  }

  /**
   * Constructor.
   * @param selectList The list of values that the selector will randomly choose from when random value generation is requested.
   * @param random The Random object to use when randomly choosing a value.
   */
  public RandomListSelector(final List selectList, final Random random) {
    // The list is kept by reference, so later changes to it affect which values are drawn.
    _selectList = selectList;
    _randomizer = random;
  }

  public Object getValue(final Bean bean, final IEntityPropertyInfo entityPropertyInfo) {
    // nextInt throws on an empty list, so the list must hold at least one value.
    final int index = _randomizer.nextInt(_selectList.size());
    return _selectList.get(index);
  }
}
