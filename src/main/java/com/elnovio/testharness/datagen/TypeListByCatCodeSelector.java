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
 * The TypeListByCatCodeSelector will provide a random TypeKey from the specified TypeList that has a category
 * whose code matches the specified category code (ignoring case).
 */
public class TypeListByCatCodeSelector implements EntityPropertyInfoSelector {

  /**
   * Constructor that specifies which TypeList, and which category on that TypeList to be referenced.
   *
   * @param typeList     the TypeList whose values will be used for random selection
   * @param categoryCode the basis for filtering the TypeList values, matched against the codes
   *                     of each TypeKey's categories.
   */
  public TypeListByCatCodeSelector(final ITypeList typeList, final String categoryCode) {
    this(typeList, categoryCode, GlobalRandomSource.GW_RANDOM);
  }

  /**
   * Constructor that specifies which TypeList, and which category on that TypeList to be referenced.
   *
   * @param typeList     the TypeList whose values will be used for random selection
   * @param categoryCode the basis for filtering the TypeList values, matched against the codes
   *                     of each TypeKey's categories
   * @param random random number generator used to pick among the matching TypeKeys
   */
  public TypeListByCatCodeSelector(final ITypeList typeList, final String categoryCode, final Random random) {
    _randomizer = random;

    // Filtering is done once here, so the type keys present at construction are the only
    // candidates.
    final List typeKeys = typeList.getTypeKeys();
    for (int cntr = 0; cntr < typeKeys.size(); cntr++) {
      final TypeKey[] cats = ((TypeKey) typeKeys.get(cntr)).getCategories();
      for (int cntr2 = 0; cntr2 < cats.length; cntr2++) {
        // The match ignores case. The break stops a key from being added twice when several of its
        // categories match.
        if (cats[cntr2].getCode().compareToIgnoreCase(categoryCode) == 0) {
          _filteredKeys.add(typeKeys.get(cntr));
          break;
        }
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
      // An empty match yields null instead of an exception, so callers must handle a null value.
      return null;
    }
    // Each matching key is equally likely.
    final int index = _randomizer.nextInt(_filteredKeys.size());
    return _filteredKeys.get(index);
  }

  private List _filteredKeys = new ArrayList();
  private Random _randomizer;
}
