package com.elnovio.testharness.databuilder.populator;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.databuilder.BuilderContextImpl;

import gw.api.databuilder.BuilderContext;
import gw.api.databuilder.populator.BeanPopulator;
import gw.api.databuilder.populator.PackagedArrayValue;
import gw.api.databuilder.populator.PackagedValue;
import gw.api.databuilder.populator.PackagedValueFactory;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Identifies the field of a {@code Bean} that will be set to the value being populated
 */
public class EntityPropertyPopulator implements BeanPopulator<Bean>
{
  protected final IEntityPropertyInfo _property;
  protected final PackagedValue _value;

  /**
   * Create a {@link EntityPropertyPopulator} for the given property with the supplied {@code value}.  Note that the
   * value may be static (e.g. hard-coded, fetched from a queried etc.) or may be dynamic, in which case it will utilize
   * some form of builder.
   */
  public EntityPropertyPopulator( IEntityPropertyInfo property, Object value )
  {
    // Only real columns, arrays, links and monetary amounts can be populated; denormalized or
    // virtual properties are rejected up front.
    if( !InternalMethods.asIQueryablePropertyInfoInternal( property ).isNonDenormColumnOrArrayOrLink() && !(property instanceof IMonetaryAmountPropertyInfo) )
    {
      throw new IllegalArgumentException( "Property " + property + " is not defined in the datamodel" );
    }
    _property = property;
    // The value is wrapped according to the property's feature type, so array properties get a
    // packaged array value that later accepts added elements.
    _value = PackagedValueFactory.create( _property.getFeatureType(), value );
  }

  /**
   * Resolves the value represented by this {@code BeanPopulator} and sets it for its property on the {@code instance}
   */
  public void execute( Bean instance )
  {
    BuilderContext builderContext;
    // Links and arrays get the property in their context so nested builders know the owning bean
    // and property; plain columns get a null property.
    if( InternalMethods.asIQueryablePropertyInfoInternal( _property ).isLink() || InternalMethods.asIQueryablePropertyInfoInternal( _property ).isArray() )
    {
      builderContext = new BuilderContextImpl( instance, _property );
    }
    else
    {
      builderContext = new BuilderContextImpl( instance, null );
    }
    instance.setFieldValue( _property, _value.getUnpackaged( builderContext ) );
  }

  /**
   * Individual array elements can be added if and only if this property represents an array
   * @param element to be added
   * @throws IllegalStateException if the property being populated is not an array
   */
  public void addArrayElement( Object element )
  {
    // Non-array properties are rejected before the cast below, which would otherwise fail.
    if( !InternalMethods.asIQueryablePropertyInfoInternal( _property ).isArray() )
    {
      throw new IllegalStateException( "Can't add element to non-array property " + _property );
    }
    assert _value instanceof PackagedArrayValue : _property + " is array, but value is not; value: " + _value;
    ((PackagedArrayValue) _value).addElement( element );
  }
}
