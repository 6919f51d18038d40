/*
 * Fluent builder for AttributeUser entities that stores the linked attribute, the state and an
 * integer value through the inherited set, returning this so the calls chain.
 */
package gw.api.databuilder;

import entity.Attribute;
import entity.AttributeUser;

import typekey.State;

public class AttributeUserBuilder extends DataBuilder<AttributeUser, AttributeUserBuilder> {

  public AttributeUserBuilder() {
    super(AttributeUser.TYPE.get());
  }

  public AttributeUserBuilder onAttribute(Attribute attribute) {
    this.set(AttributeUser.ATTRIBUTE_PROP.get(), attribute);
    return this;
  }

  public AttributeUserBuilder inState(State state) {
    this.set(AttributeUser.STATE_PROP.get(), state);
    return this;
  }

  public AttributeUserBuilder withValue(Integer value) {
    this.set(AttributeUser.VALUE_PROP.get(), value);
    return this;
  }
}
