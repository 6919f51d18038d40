package com.elnovio.testharness.databuilder.populator;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.databuilder.BuilderContextImpl;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Adds the {@code PackagedArrayValue} encapsulated to the {@code Bean} being populated
 */
public class AdditiveArrayPopulator extends EntityPropertyPopulator
{
  /**
   * Create an {@link AdditiveArrayPopulator} for the given property with the given {@code value}
   */
  public AdditiveArrayPopulator( IEntityPropertyInfo property, Object value )
  {
    super( property, value );
  }

  /**
   * {@inheritDoc}
   * <p/>
   * Needs to know the builder context so it can resolve the value of the array
   */
  public void execute( Bean instance )
  {
    // The context carries the array property so the packaged value can build elements that belong
    // to this owner.
    final BuilderContextImpl builderContextImpl = new BuilderContextImpl( instance, _property );
    final Object value = _value.getUnpackaged( builderContextImpl );
    // The unpackaged value of an array property is expected to be a Bean array; any other type
    // fails this cast.
    Bean[] values = (Bean[]) value;
    // Elements are appended one by one, so entries already on the instance are kept rather than
    // replaced.
    for( Bean bean : values )
    {
      InternalMethods.asBeanInternal( instance ).addArrayElement( InternalMethods.asIEntityPropInfoInternal( _property ).asArray(), bean );
    }
  }
}
