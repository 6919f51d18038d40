/*
 * Base for fluent test-data builders of Group entities; B is the concrete builder type, so each
 * setter can return it for chaining. The constructor sets defaults first: a sequential name, the
 * default security zone and the subclass's default group type. It then registers a populator that
 * runs on the built bean. Setters either store a value or generator for one property, or append a
 * child builder to an array property. Setters called later override these defaults.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.database.upgrade.step.LocalizationTableUtil;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.AssignableQueue;
import entity.Group;
import entity.Organization;
import entity.Region;
import entity.SecurityZone;
import entity.User;

import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.GroupRegionBuilder;
import gw.api.databuilder.GroupUserBuilder;
import gw.api.databuilder.SequentialStringGenerator;
import gw.api.databuilder.ValueGenerator;
import gw.api.databuilder.populator.BeanPopulator;
import gw.entity.IColumnPropertyInfo;

import typekey.GroupType;

public abstract class GroupBuilderBase<T extends Group, B extends GroupBuilderBase<T, B>> extends DataBuilder<T, B>
{
  public final static String GROUP_NAME_PREFIX = "Group";
  /**
   * Static, so every builder instance draws names from one shared sequence.
   */
  private static final SequentialStringGenerator NAME_GENERATOR = new SequentialStringGenerator(GROUP_NAME_PREFIX);

  protected GroupBuilderBase()
  {
    super(Group.TYPE.get());
    set(Group.NAME_PROP.get(), NAME_GENERATOR);
    
    // The default zone is looked up once, when the builder is constructed; withSecurityZone can
    // replace it afterwards.
    withSecurityZone(PLDependencies.getSecurityZoneFinder().findDefaultSecurityZone());
    // This calls the abstract getDefaultGroupType from the constructor, before subclass fields are
    // initialized, so implementations must not rely on their own instance state.
    withDefaultGroupType();
    
    addPopulator(999, new BeanPopulator<Group>() {
      @Override
      public void execute(Group bean)
      {
        // The organization is inherited from the parent only when the parent has one and none was
        // set on the bean, so an explicitly set organization is kept.
        if( null != bean.getParent() && null!= bean.getParent().getOrganization() )
        {  
          Organization org = bean.getParent().getOrganization();
          if( null == bean.getOrganization() )
          {
            bean.setOrganization(org);
          }
        }
        // Runs inside the populator, so localization values use the final name, whether generated
        // or given to withName.
        LocalizationTableUtil.setLocalizationTableValues(bean, (IColumnPropertyInfo)Group.NAME_PROP.get(), bean.getName());
      }
    });
  }
  
  public B withName(String name)
  {
    set(Group.NAME_PROP.get(), name);
    return (B)this;
  }

  public B withNameKanji(String nameKanji)
  {
    // NameKanji is looked up by name at run time; when Group has no such column, the value is
    // silently dropped.
    IColumnPropertyInfo nameKanjiField = (IColumnPropertyInfo)Group.TYPE.get().getTypeInfo_Entity().getProperty("NameKanji");
    if( null != nameKanjiField )
      set(nameKanjiField, nameKanji);
    
    return (B)this;
  }
  
  public B withParentGroup(Group parentGroup)
  {
    // wrapBean turns the ready entity into a generator so both overloads share one setter.
    return withParentGroup(wrapBean(parentGroup));
  }
  
  public B withParentGroup(ValueGenerator<? extends Group> parentGroup)
  {
    set(Group.PARENT_PROP.get(), parentGroup);
    return (B)this;
  }
  
  public B withSecurityZone(SecurityZone securityZone)
  {
    return withSecurityZone(wrapBean(securityZone));
  }
  
  public B withSecurityZone(ValueGenerator<? extends SecurityZone> securityZone)
  {
    set(Group.SECURITYZONE_PROP.get(), securityZone);
    return (B)this;
  }
  
  public B withGroupType(GroupType groupType)
  {
    set(Group.GROUPTYPE_PROP.get(), groupType);
    return (B)this;
  }
  
  public B withDefaultGroupType()
  {
    return withGroupType(getDefaultGroupType());
  }
  
  public B withUser(User user)
  {
    // Each call appends a new group-user link; calling it twice with the same user adds two links.
    addArrayElement(Group.USERS_PROP.get(), new GroupUserBuilder().onUser(user));
    return (B)this;
  }

  public B withOrganization(Organization organization)
  {
    // This method presently doesn't do anything
    return (B)this;
  }

  public B withSupervisor(User supervisor)
  {
    return withSupervisor(wrapBean(supervisor));
  }

  public B withSupervisor(ValueGenerator<? extends User> supervisorBuilder)
  {
    set(Group.SUPERVISOR_PROP.get(), supervisorBuilder);
    return (B)this;
  }

  /**
   * Returns the group type set on groups built by this builder by default.
   */
  protected abstract GroupType getDefaultGroupType();

  public B isWorldVisible()
  {
    set(Group.WORLDVISIBLE_PROP.get(), true);
    return (B)this;
  }

  public B isNotWorldVisible()
  {
    set(Group.WORLDVISIBLE_PROP.get(), false);
    return (B)this;
  }

  public B withLoadFactor(Integer loadFactor)
  {
    set(Group.LOADFACTOR_PROP.get(), loadFactor);
    return (B) this;
  }

  public B withRegion(Region region)
  {
    addArrayElement(Group.REGIONS_PROP.get(), new GroupRegionBuilder().onRegion(region));
    return (B) this;
  }

  public B withAssignableQueue(AssignableQueue assignableQueue)
  {
    // The queue entity itself is appended, not a builder for one.
    addArrayElement(Group.ASSIGNABLEQUEUES_PROP.get(), assignableQueue);
    return self();
  }

  /**
   * Unlike withParentGroup, this copies the parent's organization at call time; a null parent
   * fails here on getOrganization.
   */
  public B withParent(T parentGroup)
  {
    set(Group.PARENT_PROP.get(), parentGroup);
    set(Group.ORGANIZATION_PROP.get(), parentGroup.getOrganization());
    return self();
  }
}
