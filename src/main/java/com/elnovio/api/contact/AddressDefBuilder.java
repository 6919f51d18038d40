/*
 * Builds an AddressDef with a name, a priority and optional Match and Fields children. Match and
 * Fields are created lazily and are attached to the def only in build, each with its parent link
 * set both ways.
 */
package com.elnovio.api.contact;

import com.elnovio.pl.domain.contact.config.AddressDef;
import com.elnovio.pl.domain.contact.config.Field;
import com.elnovio.pl.domain.contact.config.Fields;
import com.elnovio.pl.domain.contact.config.Match;

public class AddressDefBuilder {
  private final AddressDef _addressDef;
  private Match _match;
  private Fields _fields;

  public AddressDefBuilder() {
    _addressDef = new AddressDef();
    _match = null;
    _fields = null;
  }

  /**
   * A def built with no match or field calls gets neither child, because both holders stay null.
   */
  public AddressDef build() {
    if (_match != null) {
      _addressDef.addChild(_match);
      _match.setParent(_addressDef);
    }
    if (_fields != null) {
      _addressDef.addChild(_fields);
      _fields.setParent(_addressDef);
    }
    return _addressDef;
  }

  public AddressDefBuilder withName(String name) {
    _addressDef.setName(name);
    return this;
  }

  /**
   * The first call creates the Match and later calls append to it. Each call adds a new name/value
   * Field built through FieldBuilder.
   */
  public AddressDefBuilder withMatchField(String name, String value) {
    if (_match == null) {
      _match = new Match();
    }
    Field field = new FieldBuilder()
            .withName(name)
            .withValue(value)
            .build();
    _match.addChild(field);
    field.setParent(_match);
    return this;
  }

  /**
   * Works like withMatchField, but appends a caller-built Field to a lazily created Fields holder.
   */
  public AddressDefBuilder withField(FieldBuilder fieldBuilder) {
    if (_fields == null) {
      _fields = new Fields();
    }
    Field field = fieldBuilder.build();
    _fields.addChild(field);
    field.setParent(_fields);
    return this;
  }

  public AddressDefBuilder withPriority(int priority) {
    _addressDef.setPriority(priority);
    return this;
  }
}
