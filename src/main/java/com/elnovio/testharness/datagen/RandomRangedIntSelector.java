package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.util.Random;

/**
 * Generates an integer value in a specified range.
 */
public class RandomRangedIntSelector implements EntityPropertyInfoSelector {
  private Random _randomizer;
  private int _low;
  private int _delta;

  /**
   * The default constructor that will reference the GW_RANDOM randomizer for random number generation.
   *
   * @param low  The lower limit of the range from which random integers will be generated.
   * @param high The upper limit of the range from which random integers will be generated.
   */
  public RandomRangedIntSelector(final int low, final int high) {
    this(low, high, GlobalRandomSource.GW_RANDOM);
  }

  /**
   * Constructor.
   *
   * @param low    The lower limit of the range from which random integers will be generated.
   * @param high   The upper limit of the range from which random integers will be generated.
   * @param random The random object that is used to generate randomness for defaulting.
   */
  public RandomRangedIntSelector(final int low, final int high, final Random random) {
    _randomizer = random;
    // low must be strictly below high. high itself is never produced.
    ArgCheck.lessThan(low, high, "low");
    // This width is the exclusive bound passed to nextInt.
    _delta = (high - low);
    _low = low;
  }

  public Object getValue(final Bean bean, final IEntityPropertyInfo entityPropertyInfo) {
    // The result is low inclusive to high exclusive, e.g. low 5 and high 10 yield 5..9.
    return _low + _randomizer.nextInt(_delta);
  }
}
