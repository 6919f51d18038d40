/*
 * Fluent builder for Attribute entities: each method stores one property through the inherited set
 * and returns this, since B is fixed to AttributeBuilder. asActive and asInactive write the same
 * active property with true and false.
 */
package gw.api.databuilder;

import entity.Attribute;

import typekey.UserAttributeType;

public class AttributeBuilder extends DataBuilder<Attribute, AttributeBuilder> {

  public AttributeBuilder() {
    super(Attribute.TYPE.get());
  }

  public AttributeBuilder asActive() {
    set(Attribute.ACTIVE_PROP.get(), true);
    return this;
  }

  public AttributeBuilder asInactive() {
    set(Attribute.ACTIVE_PROP.get(), false);
    return this;
  }

  public AttributeBuilder withName(String value) {
    set(Attribute.NAME_PROP.get(), value);
    return this;
  }

  public AttributeBuilder withType(UserAttributeType value) {
    set(Attribute.TYPE_PROP.get(), value);
    return this;
  }

  public AttributeBuilder withDescription(String value) {
    set(Attribute.DESCRIPTION_PROP.get(), value);
    return this;
  }
}
