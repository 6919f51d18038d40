package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GWRandom;
import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * {@link EntityPropertyInfoSelector} for setting the values of {@code String} based entity properties
 */
public class AlphabeticStringSelector extends VarcharSelector
{
  /**
   * Kept alongside the superclass copy so this class can reach the string generator directly.
   */
  private GWRandom _random;

  /**
   * Creates an{@link EntityPropertyInfoSelector} backed by a {@code GWRandom} instance configured to generate repeatable
   * behavior
   */
  public AlphabeticStringSelector()
  {
    this( GlobalRandomSource.GW_RANDOM );
  }

  /**
   * Creates an {@link EntityPropertyInfoSelector} backed by the {@code GWRandom} instance supplied
   * @param random instance to be used in generating values for {@code Bean}s
   */
  public AlphabeticStringSelector( GWRandom random )
  {
    super( random );
    _random = random;
  }

  /**
   * Generate an alphabetic {@code String}
   * @param bean being configured
   * @param entityPropertyInfo being configured
   * @return alphabetic {@code String} meeting the constraints identified
   */
  public Object getValue( Bean bean, IEntityPropertyInfo entityPropertyInfo )
  {
    // The length comes from the property's constraints via the superclass, so generated strings
    // fit the column.
    int retValLength = getLength( entityPropertyInfo );
    return _random.STRING.nextAlphabeticStringOfLength( retValLength );
  }
}
