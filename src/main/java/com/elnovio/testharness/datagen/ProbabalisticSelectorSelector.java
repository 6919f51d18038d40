/*
 * Delegates each value request to one of several wrapped selectors, picked at random and weighted
 * by whole-number percentages. The constructor checks that the weights sum to between 1 and 100
 * and keeps a copy of the entries. getValue calls getSelector, which draws a number from 0 to 99
 * and finds which entry's cumulative range contains it.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Random;

/**
 * Picks one of several underlying selectors according to their probabilities and delegates to it.
 */
public class ProbabalisticSelectorSelector implements EntityPropertyInfoSelector {

  ///////////// PUBLIC CONSTRUCTOR //////////////////////////////////////////
  public ProbabalisticSelectorSelector(final ProbabalisticEntry[] probabilities) {
    this(probabilities, GlobalRandomSource.GW_RANDOM);
  }

  public ProbabalisticSelectorSelector(final ProbabalisticEntry[] probabilities, final Random random) {
    int total = 0;
    for (final ProbabalisticEntry probability : probabilities) {
      total += probability.getProbability();
    }
    // An empty array sums to 0 and is rejected here, so getSelector can always read the first
    // entry.
    if (total < 1 || total > 100) {
      throw new IllegalArgumentException("Probabilities must sum to between 1 and 100, total given:" + total);
    }
    // Because of the copy, later changes to the caller's array do not change selection.
    _probabilities = new ProbabalisticEntry[probabilities.length];
    System.arraycopy(probabilities, 0, _probabilities, 0, probabilities.length);
    _randomizer = random;
  }
    ////////////////////////////////////////////////////////////////////////////


  public ProbabalisticEntry[] getProbabilities() {
    return _probabilities;
  }

  @Override
  public Object getValue(final Bean bean, final IEntityPropertyInfo entityPropertyInfo) {
    EntityPropertyInfoSelector selector = getSelector();
    return selector.getValue(bean, entityPropertyInfo);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("<ProbabalisticSelectorSelector>");
    for (final ProbabalisticEntry probabalisticEntry : _probabilities) {
      sb.append("\n").append(probabalisticEntry.toString());
    }
    return sb.append(" \n<ProbabalisticSelectorSelector/>").toString();
  }

  EntityPropertyInfoSelector getSelector() {
    // Used when the draw falls past the summed weights. With weights 20 and 30, any draw from 50
    // to 99 matches no range, so the first entry is returned 70 percent of the time.
    EntityPropertyInfoSelector selector = _probabilities[0].getSelector();
    final int index = _randomizer.nextInt(100);
    int rangeStart = 0;
    int rangeEnd = -1;

    // Ranges are cumulative and inclusive. With weights 30 and 70, the first covers 0..29 and the
    // second 29..99, but 29 is caught first. A zero weight gets a single value that an earlier
    // entry has already taken, so it is never picked.
    for (final ProbabalisticEntry _probability : _probabilities) {
      rangeEnd += _probability.getProbability();
      if (rangeStart <= index && index <= rangeEnd) {
        selector = _probability.getSelector();
        break;
      }
      rangeStart = rangeEnd;
    }
    return selector;
  }

  // reference to the randomizer to use to get possible values
  private Random _randomizer;
  // list of possible choices
  private ProbabalisticEntry[] _probabilities;
}
