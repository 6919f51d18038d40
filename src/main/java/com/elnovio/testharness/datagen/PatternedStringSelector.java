package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * {@link EntityPropertyInfoSelector} for {@code String} properties that follow a pattern: each {@code #} of the
 * pattern becomes a random decimal digit and every other character is kept, so "###-##-####" gives values such as
 * "042-17-9385". Without a pattern (null, as a data set defines no phone or e-mail pattern) the value is null.
 */
public class PatternedStringSelector implements EntityPropertyInfoSelector
{
  private static final char DIGIT = '#';

  private final String _pattern;

  public PatternedStringSelector( String pattern )
  {
    _pattern = pattern;
  }

  /**
   * The bean and the property are ignored; only the pattern decides the value.
   */
  public Object getValue( Bean bean, IEntityPropertyInfo entityPropertyInfo )
  {
    if( _pattern == null )
    {
      return null;
    }
    // The result is always as long as the pattern, so an empty pattern gives "".
    StringBuilder retVal = new StringBuilder( _pattern.length() );
    for( char c : _pattern.toCharArray() )
    {
      // '0' plus a draw from 0 to 9 gives one of the characters '0' to '9', taken from the shared
      // global random source.
      retVal.append( c == DIGIT ? (char) ('0' + GlobalRandomSource.GW_RANDOM.nextInt( 10 )) : c );
    }
    return retVal.toString();
  }

  @Override
  public String toString()
  {
    return "<PatternedStringSelector pattern:" + _pattern + " />";
  }
}
