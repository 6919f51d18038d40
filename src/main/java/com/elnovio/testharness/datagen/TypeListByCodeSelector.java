package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The TypeListByCodeSelector will provide a random TypeKey from the specified TypeList whose code is
 * the same code as the one specified.
 */
public class TypeListByCodeSelector implements EntityPropertyInfoSelector {
  /**
   * Constructor that specifies which TypeList, and which code on that TypeList to be referenced.
   *
   * @param typeList the TypeList whose values will be used for random selection
   * @param code     the basis for filtering the TypeList values.
   */
  public TypeListByCodeSelector(final ITypeList typeList, final String code) {
    // Uses the shared global random source, so draws are repeatable only if that source is seeded.
    this(typeList, code, GlobalRandomSource.GW_RANDOM);
  }

  /**
   * Constructor that specifies which TypeList, and which code on that TypeList to be referenced.
   *
   * @param typeList the TypeList whose values will be used for random selection
   * @param code     the basis for filtering the TypeList values.
   * @param random   random number generator used to pick among the matching TypeKeys
   */
  public TypeListByCodeSelector(final ITypeList typeList, final String code, final Random random) {
    _randomizer = random;

    final List typeKeys = typeList.getTypeKeys();
    for (int cntr = 0; cntr < typeKeys.size(); cntr++) {
      final TypeKey key = (TypeKey) typeKeys.get(cntr);
      // The match ignores case. Normally at most one key matches, so the draw usually returns that
      // key.
      if (key.getCode().compareToIgnoreCase(code) == 0) {
        _filteredKeys.add(key);
      }
    }
  }

  /**
   * {@inheritDoc}
   *
   * @return a random matching TypeKey, or null if no TypeKey matched
   */
  public Object getValue(final Bean bean, final IEntityPropertyInfo entityPropertyInfo) {
    // a bit of error detection, but try to leave it up to the caller for handling
    if (_filteredKeys.size() == 0) {
      // No matching code yields null, and the caller must handle it.
      return null;
    }
    // When several keys share a code ignoring case, each is equally likely.
    final int index = _randomizer.nextInt(_filteredKeys.size());
    return _filteredKeys.get(index);
  }

  private List _filteredKeys = new ArrayList();
  private Random _randomizer;
}
