/*
 * Abstract test-data builder for groups, used by subclasses that choose the group type. The
 * constructor sets defaults for the generated name, the default security zone and the subclass's
 * group type, and registers a late populator that fills in an organization from the parent group.
 * Fluent setters record property values or generators for the builder to apply, and the collection
 * setters append one row per call.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.SecurityZone;

import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.GroupRegionBuilder;
import gw.api.databuilder.GroupUserBuilder;
import gw.api.databuilder.SequentialStringGenerator;
import gw.api.databuilder.ValueGenerator;
import gw.api.databuilder.populator.BeanPopulator;

/**
 * B is the concrete builder type, so each setter can return it through an unchecked cast and
 * chained calls keep the subclass's methods.
 */
public abstract class GroupBaseBuilder<T extends GroupBase, B extends GroupBaseBuilder<T, B>> extends DataBuilder<T, B> {

  public static final String GROUP_NAME_PREFIX = "Group";

  private static final SequentialStringGenerator NAME_GENERATOR = new SequentialStringGenerator(GROUP_NAME_PREFIX);

  /**
   * Subclasses supply their group type through {@link #getDefaultGroupType()}.
   */
  protected GroupBaseBuilder() {
    super(GroupBase.TYPE.get());
    set(GroupBase.NAME_PROP.get(), NAME_GENERATOR);
    // Sets these defaults first so that later setter calls on the builder overwrite them.
    withSecurityZone(PLDependencies.getSecurityZoneFinder().findDefaultSecurityZone());
    withDefaultGroupType();

    // Copies the parent group's organization onto the group if it has none.
    // Marking this with a priority of 999 so it's executed after the other populators.
    addPopulator(999, new BeanPopulator<GroupBase>(){
      @Override
      public void execute(GroupBase lBeanToPopulate) {
        if(lBeanToPopulate.getParent() != null) {
          OrganizationBase lParentOrg = lBeanToPopulate.getParent().getOrganization();

          if(lParentOrg != null) {
            if(lBeanToPopulate.getOrganization() == null) {
              lBeanToPopulate.setOrganization(lParentOrg);
            }
          }
        }
      }
    });
    
  }

  
  /**
   * Replaces the shared sequential generator for this builder only.
   */
  public B withName(String name) {
    set(GroupBase.NAME_PROP.get(), name);
    return (B) this;
  }
  
  /**
   * Wraps the fixed group as a value generator so that both overloads store the same kind of
   * value.
   */
  public B withParentGroup(GroupBase parentGroup) {
    return withParentGroup(wrapBean(parentGroup));
  }
  
  public B withParentGroup(ValueGenerator<? extends GroupBase> parentGroup) {
    set(GroupBase.PARENT_PROP.get(), parentGroup);
    return (B) this;
  }
  
  public B withSecurityZone(SecurityZone securityZone) {
    return withSecurityZone(wrapBean(securityZone));
  }

  public B withSecurityZone(ValueGenerator<? extends SecurityZone> securityZone) {
    set(GroupBase.SECURITYZONE_PROP.get(), securityZone);
    return (B) this;
  }

  public B withGroupType(GroupType groupType) {
    set(GroupBase.GROUPTYPE_PROP.get(), groupType);
    return (B) this;
  }


  /**
   * Called from the base constructor, so implementations run before any subclass fields are
   * initialised and must not depend on them.
   */
  protected abstract GroupType getDefaultGroupType();

  
  public B withDefaultGroupType() {
    return withGroupType(getDefaultGroupType());
  }

  /**
   * Appends a GroupUser row on each call, so two calls add two memberships, including for the same
   * user.
   */
  public B withUser(UserBase user) {
    addArrayElement(GroupBase.USERS_PROP.get(), new GroupUserBuilder().onUser(user));
    return (B) this;
  }

  public B withOrganization(OrganizationBase organization) {
    return (B) this;
  }

  public B withSupervisor(UserBase supervisor) {
    return withSupervisor(wrapBean(supervisor));
  }

  public B withSupervisor(ValueGenerator<? extends UserBase> supervisorBuilder) {
    set(GroupBase.SUPERVISOR_PROP.get(), supervisorBuilder);
    return (B) this;    
  }

  public B isWorldVisible() {
    set(GroupBase.WORLDVISIBLE_PROP.get(), Boolean.valueOf(true));
    return (B) this;
  }

  public B isNotWorldVisible() {
    set(GroupBase.WORLDVISIBLE_PROP.get(), Boolean.valueOf(false));
    return (B) this;
  }

  public B withLoadFactor(Integer loadFactor) {
    set(GroupBase.LOADFACTOR_PROP.get(), loadFactor);
    return (B) this;
  }

  /**
   * Appends one GroupRegion row per call, the same way as withUser.
   */
  public B withRegion(Region region) {
    addArrayElement(GroupBase.REGIONS_PROP.get(), new GroupRegionBuilder().onRegion(region));
    return (B) this;
  }

  public B withAssignableQueue(final AssignableQueue assignableQueue) {
    // Adds the queue bean itself to the array instead of a builder for it.
    addArrayElement(GroupBase.ASSIGNABLEQUEUES_PROP.get(), assignableQueue);
    return self();
  }


  /**
   * Sets the parent group and takes over its organization.
   */
  public B withParent(T parentGroup) {
    set(GroupBase.PARENT_PROP.get(), parentGroup);
    set(GroupBase.ORGANIZATION_PROP.get(), parentGroup.getOrganization());
    return self();
  }


}
