package com.elnovio.testharness.assertion;

import entity.KeyableBean;

import gw.entity.IColumnPropertyInfo;
import gw.entity.TypeKey;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.Collection;
import java.util.Set;

import org.fest.assertions.Assertions;
import org.fest.assertions.Condition;
import org.fest.util.Strings;

/**
 * Asserter for doing life-cycle assertions on archived entities
 */
public abstract class ArchivedEntityAssert<T> extends BaseAssert<T, ArchivedEntityAssert<T>> {

  /**
   * Subclasses supply the property lookup and name conversion the checks here rely on.
   */
  protected ArchivedEntityAssert(T actual) {
    super(actual);
  }

  /**
   * Checks if property on archived entity has value as string
   */
  public abstract ArchivedEntityAssert<T> hasPropertyValue( String propertyName, String value );

  public abstract ArchivedEntityAssert<T> hasPropertyValueStartWith( String propertyName, String value );

  /**
   * Checks if a based column property on archived entity has value as string
   */
  public abstract ArchivedEntityAssert<T> hasColumnValue( DynamicEntityPropertyInfoReference<IColumnPropertyInfo> column, String value );

  /**
   * Checks if a foreign key reference on archived entity has TypeKey
   */
  public abstract ArchivedEntityAssert<T> hasTypeKeyReference( String propertyName, TypeKey typeKey );

  /**
   * Checks if a foreign key reference on archived entity is a live entity
   */
  public abstract ArchivedEntityAssert<T> hasEntityReference( String propertyName, KeyableBean bean );

  /**
   * Checks if a edge foreign key reference on archived entity is a live entity
   */
  public abstract ArchivedEntityAssert<T> hasEdgeForeignKeyReference( String propertyName, KeyableBean bean );

  public abstract ArchivedEntityAssert<T> markedAsRetired();

  /**
   * Checks if the actual archived entity is only populated with given properties
   */
  public ArchivedEntityAssert<T> hasOnlyProperties( String... properties ) {
    // Names are converted the way subclasses store them before comparing.
    Object[] expected = new Object[properties.length];
    for( int i = 0; i < properties.length; i++ ) {
      expected[i] = convertProperty( properties[i] );
    }
    Set<String> actual = loadActualPropertyNames();
    // Fails on missing or extra properties; order does not matter.
    Assertions.assertThat( actual ).containsOnly( expected );
    return this.self();
  }

  protected abstract String convertProperty( String property );

  protected abstract Set<String> loadActualPropertyNames();

  /**
   * Checks if the actual archived entity is not populated with given properties
   */
  public ArchivedEntityAssert<T> doesNotHaveProperty( final String property ) {
    // The condition matches when the property is present, so doesNotSatisfy fails exactly then.
    // Here the name is not converted, unlike hasProperties.
    Assertions.assertThat( loadActualPropertyNames() ).doesNotSatisfy( new Condition<Collection<?>>( Strings.concat("Property <", property, "> does not exist in the list of populated properties") ) {
      @Override
      public boolean matches( Collection<?> value ) {
        return value.contains( property );
      }
    });
    return this.self();
  }

  /**
   * Checks if the actual archived entity is populated with given properties
   */
  public ArchivedEntityAssert<T> hasProperties( String... properties ) {
    Object[] expected = new Object[properties.length];
    for( int i = 0; i < properties.length; i++ ) {
      expected[i] = convertProperty( properties[i] );
    }
    Set<String> actual = loadActualPropertyNames();
    // Extra actual properties are allowed; only the given ones must be present.
    Assertions.assertThat( actual ).contains( expected );
    return this.self();
  }
}
