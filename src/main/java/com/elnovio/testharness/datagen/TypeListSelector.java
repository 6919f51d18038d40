package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypeList;
import gw.pl.persistence.core.Bean;

import java.util.List;
import java.util.Random;

/**
 * The TypeListSelector will provide a random TypeKey from the TypeList or List pointed to
 * by the constructor.
 */
public class TypeListSelector implements EntityPropertyInfoSelector {

  /**
   * The default constructor that will reference the GW_RANDOM randomizer for random number generation.
   *
   * @param typeList the TypeList whose values will be used for random selection
   */
  public TypeListSelector(final ITypeList typeList) {
    // Delegates to the list form, which uses the global random source.
    this(typeList.getTypeKeys());
  }

  /**
   * Constructor using a specific Random instance to control repeatable behavior.
   *
   * @param typeList the TypeList whose values will be used for random selection
   * @param random   random number generator used to pick among the TypeKeys
   */
  public TypeListSelector(final ITypeList typeList, final Random random) {
    this(typeList.getTypeKeys(), random);
  }

  /**
   * The default constructor that will reference the GW_RANDOM randomizer for random number generation.
   * As only TypeKeys can be used, this will only work properly when the List contains objects that can be
   * cast as TypeKeys. The contents of the List are not verified.
   *
   * @param listOfTypes the result of the getTypeKeys() result, or some other filtered/trimmed variant of that
   */
  public TypeListSelector(final List listOfTypes) {
    this(listOfTypes, GlobalRandomSource.GW_RANDOM);
  }

  /**
   * Constructor using a specific Random instance to control repeatable behavior.
   *
   * @param listOfTypes the result of the getTypeKeys routine, or some other filtered/trimmed variant of that
   * @param random      random number generator used to pick among the TypeKeys
   */
  public TypeListSelector(final List listOfTypes, final Random random) {
    // The list is kept by reference, so later changes to it change which keys can be drawn.
    _keysToShare = listOfTypes;
    _randomizer = random;
  }

  /**
   * {@inheritDoc}
   */
  public Object getValue(final Bean bean, final IEntityPropertyInfo entityPropertyInfo) {
    // trusting to the List filtering prior to sending data here to make this "relatively quick"
    final int index = _randomizer.nextInt(_keysToShare.size());
    // An empty list makes nextInt throw. Elements are returned uncast, so non-TypeKey entries pass
    // through.
    return _keysToShare.get(index);
  }

  private List _keysToShare;
  private Random _randomizer;
}
