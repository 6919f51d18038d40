/*
 * Builds SecurityZone entities with a generated default name. Groups are added as array elements,
 * either from a bean or from a value generator.
 */
package gw.api.databuilder;

import entity.Group;
import entity.SecurityZone;

public class SecurityZoneBuilder extends DataBuilder<SecurityZone, SecurityZoneBuilder> {
  /**
   * Shared by all instances. It makes names such as "Zone " followed by a counter that starts at
   * the current time in milliseconds.
   */
  private final static ValueGenerator NAME_GENERATOR = SequentialStringGenerator.withPrefix("Zone ");


  public SecurityZoneBuilder() {
    super(entity.SecurityZone.TYPE.get());
    set(SecurityZone.NAME_PROP.get(), NAME_GENERATOR);
  }

  public static SecurityZoneBuilder uiReadyZone(){
    // Returns a fresh builder with the default generated name, since the no-argument withName
    // returns the builder unchanged.
    return new SecurityZoneBuilder().withName();
  }

  public SecurityZoneBuilder withName(){
    return this;
  }

  public static SecurityZoneBuilder createOne(){
    return new gw.api.databuilder.SecurityZoneBuilder();
  }

  public SecurityZoneBuilder withGroup(Group group) {
    // Wraps the bean in a generator and hands it to the generator overload, so both paths add the
    // group the same way.
    return withGroup(wrapBean(group));
  }
  
  public SecurityZoneBuilder withGroup(ValueGenerator<? extends Group> group) {
    // Each call adds one more group element. Earlier groups stay.
    addArrayElement(SecurityZone.GROUPS_PROP.get(), group);
    return this;
  }

  public SecurityZoneBuilder withName(String name) {
    set(SecurityZone.NAME_PROP.get(), name);
    return this;
  }

  public SecurityZoneBuilder withDescription(String description) {
    set(SecurityZone.DESCRIPTION_PROP.get(), description);
    return this;
  }
}
