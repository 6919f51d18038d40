// Stand-in for the platform's generated entity User.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Declares a user's contact, credential, locale settings, organization, groups and roles, with
 * their property handles; getAllGroups collects the group of each GroupUser link into an
 * insertion-ordered set, so a group linked twice appears once.
 */
public interface User extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("User");

  /** Whether the user holds every permission. */
  boolean isUnrestrictedUser();
  StandInEntityType.Prop ATTRIBUTES_PROP = new StandInEntityType.Prop("User", "Attributes");
  StandInEntityType.Prop CONTACT_PROP = new StandInEntityType.Prop("User", "Contact");
  StandInEntityType.Prop CREDENTIAL_PROP = new StandInEntityType.Prop("User", "Credential");
  StandInEntityType.Prop DEFAULTCOUNTRY_PROP = new StandInEntityType.Prop("User", "DefaultCountry");
  StandInEntityType.Prop EXTERNALUSER_PROP = new StandInEntityType.Prop("User", "ExternalUser");
  StandInEntityType.Prop GROUPUSERS_PROP = new StandInEntityType.Prop("User", "GroupUsers");
  StandInEntityType.Prop LANGUAGE_PROP = new StandInEntityType.Prop("User", "Language");
  StandInEntityType.Prop LOCALE_PROP = new StandInEntityType.Prop("User", "Locale");
  StandInEntityType.Prop ORGANIZATION_PROP = new StandInEntityType.Prop("User", "Organization");
  StandInEntityType.Prop ROLES_PROP = new StandInEntityType.Prop("User", "Roles");
  StandInEntityType.Prop SESSIONTIMEOUTSECS_PROP = new StandInEntityType.Prop("User", "SessionTimeoutSecs");
  StandInEntityType.Prop VACATIONSTATUS_PROP = new StandInEntityType.Prop("User", "VacationStatus");

  AttributeUser[] getAttributes();

  UserContact getContact();

  void setContact(UserContact contact);

  Credential getCredential();

  void setCredential(Credential credential);

  typekey.Country getDefaultCountry();

  void setDefaultCountry(typekey.Country country);

  typekey.PhoneCountryCode getDefaultPhoneCountry();

  void setDefaultPhoneCountry(typekey.PhoneCountryCode country);

  Boolean getExternalUser();

  void setExternalUser(Boolean external);

  GroupUser[] getGroupUsers();

  void addToGroupUsers(GroupUser groupUser);

  /** The groups the user belongs to. */
  default java.util.Set<Group> getAllGroups() {
    java.util.Set<Group> groups = new java.util.LinkedHashSet<Group>();
    for (GroupUser groupUser : getGroupUsers()) {
      groups.add(groupUser.getGroup());
    }
    return groups;
  }

  typekey.LanguageType getLanguage();

  void setLanguage(typekey.LanguageType language);

  typekey.LocaleType getLocale();

  void setLocale(typekey.LocaleType locale);

  Organization getOrganization();

  void setOrganization(Organization organization);

  UserRole[] getRoles();

  void addToRoles(UserRole role);

  Integer getSessionTimeoutSecs();

  typekey.SystemUserType getSystemUserType();

  void setSystemUserType(typekey.SystemUserType type);

  UserSettings getUserSettings();

  void setUserSettings(UserSettings settings);

  typekey.VacationStatusType getVacationStatus();
}
