package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Random;

/**
 * {@link EntityPropertyInfoSelector} implementation for setting the values of {@code boolean} properties.
 * <p/>
 * NOTE: This selector always generates non null values.
 *
 */
public class BooleanPercentageSelector implements EntityPropertyInfoSelector
{
  private Random _randomizer;
  private double _proportion;

  /**
   * @param percentage of booleans to be {@code true}, with the remaining booleans will be {@code false}
   */
  public BooleanPercentageSelector( double percentage )
  {
    this( percentage, GlobalRandomSource.GW_RANDOM );
  }

  /**
   * @param percentage of booleans to be {@code true}, with the remaining booleans will be {@code false}
   * @param random to use in the generation of probabilistic values
   */
  public BooleanPercentageSelector( double percentage, Random random )
  {
    _randomizer = random;

    // Only 0 to 100 inclusive is accepted; 0 never yields true and 100 always does.
    if( percentage < 0 || percentage > 100 )
    {
      throw new IllegalArgumentException( "Percentage must be between 0% and 100%, not " + percentage + "%" );
    }

    // Stored as a fraction, for example 25 becomes 0.25, so it can be compared with nextDouble,
    // which returns values in [0, 1).
    _proportion = percentage / 100;
  }

  /**
   * {@inheritDoc}
   */
  public Object getValue( Bean bean, IEntityPropertyInfo entityPropertyInfo )
  {
    // Strict less-than makes a proportion of 0 always false and 1 always true.
    return _randomizer.nextDouble() < _proportion;
  }

  public boolean getBoolean()
  {
    // Identity comparison with Boolean.TRUE relies on the value being autoboxed, which yields the
    // cached Boolean.TRUE instance.
    return Boolean.TRUE == getValue( null, null );
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append( "<BooleanPercentageSelector>\n" );
    sb.append( _proportion * 100 );
    sb.append( " \n" );
    sb.append( "<BooleanPercentageSelector/>" );
    return sb.toString();
  }
}
