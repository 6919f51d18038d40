/*
 * Fluent builder that sets attributes on one Field and attaches child nodes to it. The same Field
 * instance is returned by build, with no validation.
 */
package com.elnovio.api.contact;

import com.elnovio.pl.domain.contact.config.AutoFillFromFields;
import com.elnovio.pl.domain.contact.config.Field;
import com.elnovio.pl.metadata.datatype.ValidatorDef;

public class FieldBuilder {
  private final Field _field;

  public FieldBuilder() {
    _field = new Field();
  }

  public Field build() {
    return _field;
  }

  public FieldBuilder withName(String name) {
    _field.setName(name);
    return this;
  }

  public FieldBuilder withValue(String value) {
    _field.setValue(value);
    return this;
  }

  public FieldBuilder withZoneCode(String zoneCode) {
    _field.setZonecode(zoneCode);
    return this;
  }

  /**
   * Each call adds another AutoFillFromFields child carrying the code and links it back to this
   * field.
   */
  public FieldBuilder withAutoFillFromZone(String code) {
    AutoFillFromFields autoFillFromFields = new AutoFillFromFields();
    autoFillFromFields.setCode(code);
    _field.addChild(autoFillFromFields);
    autoFillFromFields.setParent(_field);
    return this;
  }

  /**
   * Adds a ValidatorDef child holding the value, description and input mask, with its parent set
   * to this field.
   */
  public FieldBuilder withValidator(String value, String description, String inputMask) {
    ValidatorDef validator = new ValidatorDef();
    validator.setValue(value);
    validator.setDescription(description);
    validator.setInputmask(inputMask);
    _field.addChild(validator);
    validator.setParent(_field);
    return this;
  }

  public FieldBuilder withAutoCompleteTriggerChars(int autoCompleteTriggerChars) {
    _field.setAutocompleteTriggerChars(autoCompleteTriggerChars);
    return this;
  }

}
