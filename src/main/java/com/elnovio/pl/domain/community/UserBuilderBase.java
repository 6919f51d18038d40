/*
 * Base for fluent test-data builders of User entities, with B as the concrete builder type
 * returned by each setter. The constructor gives each user fresh contact and credential builders,
 * which withContact, withName, withCredential and withPassword replace. Groups, roles and
 * attributes are appended as link builders. Any role change sets a flag that subclasses read
 * through areRolesModified.
 */
package com.elnovio.pl.domain.community;

import entity.Attribute;
import entity.Credential;
import entity.Group;
import entity.Organization;
import entity.Role;
import entity.User;
import entity.UserContact;

import gw.api.databuilder.AttributeUserBuilder;
import gw.api.databuilder.CredentialBuilder;
import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.GroupUserBuilder;
import gw.api.databuilder.RoleBuilder;
import gw.api.databuilder.UserContactBuilder;
import gw.api.databuilder.UserRoleBuilder;
import gw.api.databuilder.ValueGenerator;
import gw.pl.util.ArgCheck;

import typekey.Country;
import typekey.LanguageType;
import typekey.LocaleType;
import typekey.State;
import typekey.SystemPermissionType;
import typekey.VacationStatusType;

public abstract class UserBuilderBase<T extends User, B extends UserBuilderBase<T, B>> extends DataBuilder<T, B>
{
  /**
   * Set by withRole and withNoPermissions, including the role methods that delegate to withRole,
   * and never reset; exposed to subclasses through areRolesModified.
   */
  private boolean _areRolesModified = false;

  protected UserBuilderBase()
  {
    super(User.TYPE.get());

    set(User.CONTACT_PROP.get(), new UserContactBuilder());
    set(User.CREDENTIAL_PROP.get(), new CredentialBuilder());
  }

  public B withGroup(Group group)
  {
    return withGroup(wrapBean(group));
  }

  public B withGroup(ValueGenerator<? extends Group> group)
  {
    addArrayElement(User.GROUPUSERS_PROP.get(), new GroupUserBuilder().onGroup(group));
    return self();
  }

  public B withGroupAndOrg(Group group)
  {
    // The group must already belong to an organization; a null organization fails the non-null
    // check in withOrganization.
    withGroup(group).withOrganization(group.getOrganization());
    return self();
  }

  public B withLanguage(LanguageType languageType)
  {
    set(User.LANGUAGE_PROP.get(), languageType);
    return self();
  }

  public B withSessionTimeoutSecs(int timeout)
  {
    set(User.SESSIONTIMEOUTSECS_PROP.get(), timeout);
    return self();
  }

  public B withLocale(LocaleType localeType)
  {
    set(User.LOCALE_PROP.get(), localeType);
    return self();
  }


  public B withRoleByPublicId(String publicId)
  {
    Role role = findRoleWithPublicId(publicId);
    // The role is looked up now, when the builder is configured, not when the user is built.
    return withRole(wrapBean(role));
  }

  /**
   * Create a role and associate it with the user
   * @param publicId -- get the permissions from the role with this public ID
   * @param excludedPermissions -- filter out permissions with this set of permission types
   * @return this builder
   */
  public B withRoleByPublicIdExcludingPermissions(String publicId, SystemPermissionType[] excludedPermissions)
  {
    return withRole(new RoleBuilder().withRoleByPublicIdExcludingPermissions(publicId,excludedPermissions));
  }

  public B withRole(Role role)
  {
    return withRole(wrapBean(role));
  }

  public B withRole(ValueGenerator<? extends Role> roleBuilder)
  {
    addArrayElement(User.ROLES_PROP.get(), new UserRoleBuilder().onRole(roleBuilder));
    // Reached by every overload that adds a role, so any role addition marks roles as explicitly
    // set.
    _areRolesModified = true; // roles were set explicitly

    return self();
  }
  
  public B withAttributeValue(Attribute attribute, Integer value)
  {
    // Each attribute value is recorded for the fixed state key CA.
    addArrayElement(User.ATTRIBUTES_PROP.get(), new AttributeUserBuilder().onAttribute(attribute).inState(State.getTypeKey("CA")).withValue(value));
    return self();
  }


  
  public B withCredential(Credential credential)
  {
    return withCredential(wrapBean(credential));
  }

  public B withCredential(String userName)
  {
    // Replaces the credential generator with one that has this user name and a fixed password.
    return withCredential(new CredentialBuilder()
            .withUserName(userName)
            .withPassword("gw"));
  }

  public B withCredential(ValueGenerator<? extends Credential> builder)
  {
    set(User.CREDENTIAL_PROP.get(), builder);
    return self();
  }

  public B withContact(UserContact contact)
  {
   return withContact(wrapBean(contact));
  }

  public B withContact(ValueGenerator<? extends UserContact> builder)
  {
    set(User.CONTACT_PROP.get(), builder);
    return self();
  }

  public B asInternalUser()
  {
    set(User.EXTERNALUSER_PROP.get(), false);
    return self();

  }

  public B asExternalUser()
  {
    set(User.EXTERNALUSER_PROP.get(), true);
    return self();
  }

  public B withOrganization(Organization org)
  {
    ArgCheck.nonNull(org, "organization");
    set(User.ORGANIZATION_PROP.get(), org);

    // A non-carrier organization also marks the user external; a carrier organization leaves that
    // flag unchanged.
    if (!org.isCarrier())
    {
      set(User.EXTERNALUSER_PROP.get(), true);
    }

    return self();
  }

  public B withPermission(SystemPermissionType permission) {
    RoleBuilder roleBuilder = new RoleBuilder().withPermission(permission);
    // Each permission is wrapped in its own new role, so N calls add N roles.
    return withRole(roleBuilder);
  }


  public B withNoPermissions()
  {
    set(User.ROLES_PROP.get(), null);
    _areRolesModified = true; // roles were set explicitly

    return self();
  }

  @Deprecated
  public B withPassword(String password)
  {
     // Supplies a credential with only a password, replacing any credential generator set before,
     // including one from withCredential with a user name.
     return withCredential(new CredentialBuilder()
            .withPassword(password));
  }

  public B withName(String firstName, String lastName)
  {
    // Replaces the whole contact generator, so an earlier withContact value is discarded.
    withContact(new UserContactBuilder().withFirstName(firstName).withLastName(lastName));
    return self();
  }

  public B withVacationStatus(VacationStatusType vacationStatus)
  {
    set(User.VACATIONSTATUS_PROP.get(), vacationStatus);
    return self();
  }

  public B withDefaultCountry(Country defaultCountry)
  {
    set(User.DEFAULTCOUNTRY_PROP.get(), defaultCountry);
    return self();
  }

  protected boolean areRolesModified()
  {
    return _areRolesModified;
  }

  protected Role findRoleWithPublicId(String publicId) {
    // Kept as an overridable method so subclasses can change how roles are resolved by public ID.
    return RoleBuilder.findRoleWithPublicId(publicId);
  }
}
