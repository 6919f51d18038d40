/*
 * Configures a SpecialistService entity for test data. Each with-method stores one property
 * through the inherited set and returns self(), so calls chain as the concrete builder type. The
 * constructor seeds a name, a code and the active flag, and any later with-call overwrites them.
 */
package gw.api.databuilder;

import entity.SpecialistService;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;

@PublishInGosu
public abstract class SpecialistServiceBuilderBaseBase<T extends SpecialistService, B extends SpecialistServiceBuilderBaseBase<T, B>>
                        extends DataBuilder<T, B> {

  public SpecialistServiceBuilderBaseBase(IEntityType type) {
    super(type);

    // One generated suffix is shared by name and code, so each builder starts with a matching
    // distinct pair: suffix X gives "NameX" and "CodeX".
    String suffix = UniqueKeyGenerator.get().nextID();
    withName("Name" + suffix);
    withCode("Code" + suffix);
    withActive(true);
  }

  public B withName(String name) {
    set(SpecialistService.NAME_PROP.get(), name);
    return self();
  }

  public B withDescription(String description) {
    set(SpecialistService.DESCRIPTION_PROP.get(), description);
    return self();
  }

  public B withActive(boolean active) {
    set(SpecialistService.ACTIVE_PROP.get(), active);
    return self();
  }

  public B withCode(String code) {
    set(SpecialistService.CODE_PROP.get(), code);
    return self();
  }

  public B withParent(SpecialistService parent) {
    set(SpecialistService.PARENT_PROP.get(), parent);
    return self();
  }

  /**
   * This overload accepts the parent as a builder rather than an entity and hands that builder to
   * set as it is.
   */
  public B withParent(B parentBuilder) {
    set(SpecialistService.PARENT_PROP.get(), parentBuilder);
    return self();
  }
}
