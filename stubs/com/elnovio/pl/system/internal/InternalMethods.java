// Stand-in for the platform's InternalMethods: casts public metadata and bundle types to their internal views.
package com.elnovio.pl.system.internal;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEdgeLinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoInternal;

import entity.Editable;
import entity.KeyableBean;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Date;

public class InternalMethods {
  public static IEntityTypeInternal asIEntityTypeInternal(IEntityType type) {
    return (IEntityTypeInternal) type;
  }

  public static IEntityPropInfoInternal asIEntityPropInfoInternal(IEntityPropertyInfo prop) {
    return (IEntityPropInfoInternal) prop;
  }

  public static IColumnPropInfoInternal asIColumnPropInfoInternal(IColumnPropertyInfo prop) {
    return (IColumnPropInfoInternal) prop;
  }

  public static IEdgeLinkPropInfoInternal asIEdgeLinkPropertyInfoInternal(IEdgeLinkPropertyInfo prop) {
    return (IEdgeLinkPropInfoInternal) prop;
  }

  public static ILinkPropInfoInternal asILinkPropInfoInternal(ILinkPropertyInfo prop) {
    return (ILinkPropInfoInternal) prop;
  }

  public static IQueryablePropertyInfoInternal asIQueryablePropertyInfoInternal(IEntityPropertyInfo prop) {
    return (IQueryablePropertyInfoInternal) prop;
  }

  public static BundleInternal asBundleInternal(Bundle bundle) {
    return (BundleInternal) bundle;
  }

  public static EditableInternal asEditableInternal(Editable bean) {
    return (EditableInternal) bean;
  }

  public static com.elnovio.pl.system.database.impl.IQueryBeanResultInternal asIQueryResultInternal(gw.api.database.IQueryBeanResult result) {
    return (com.elnovio.pl.system.database.impl.IQueryBeanResultInternal) result;
  }

  public static RootInfoInternal asRootInfoInternal(entity.RootInfo rootInfo) {
    return (RootInfoInternal) rootInfo;
  }

  /** The internal view of the archiving state of a root entity. */
  public interface RootInfoInternal extends entity.RootInfo {
    boolean isArchived();

    Key getArchiveFailureID();

    Key getArchiveFailureDetailsID();

    /** Fails if the root's graph may not be archived, and records why. */
    void checkArchiveEligibility();
  }

  /** The internal view of a bundle. */
  public interface BundleInternal extends Bundle {
    /** The state in this bundle of the entity of the key. */
    com.elnovio.commons.entity.BeanStatus getStatusInBundle(Key id);

    /** Starts a new version of the bundle's changes and gives the one before it. */
    com.elnovio.commons.entity.EntityBundleVersion pushVersion();

    /** Undoes the changes made since the given version. */
    void rollbackVersion(com.elnovio.commons.entity.EntityBundleVersion version);

    Collection<KeyableBean> getBeansInBundle();

    /** The entities loaded into the bundle and not changed. */
    Collection<KeyableBean> getReadBeans();

    /** The new, changed and removed entities. */
    Collection<KeyableBean> getModifiedBeans();

    /** Copies the other bundle's entities into this one, each in the same state. */
    void copy(com.elnovio.pl.system.bundle.EntityBundleImpl other);
  }

  /** The internal view of an editable entity. */
  public interface EditableInternal extends Editable {
    void setCreateTime(Date time);

    Key getCreateUserID();

    void setCreateUserID(Key id);
  }

  public static BeanInternal asBeanInternal(gw.pl.persistence.core.Bean bean) {
    return (BeanInternal) bean;
  }

  public static EffDatedBranchInternal asEffDatedBranchInternal(entity.EffDatedBranch branch) {
    return (EffDatedBranchInternal) branch;
  }

  public interface BeanInternal extends gw.pl.persistence.core.Bean {
    void addArrayElement(gw.entity.IArrayPropertyInfo property, gw.pl.persistence.core.Bean element);

    /** The stored value of the field: a linked entity by its key. */
    Object getRawFieldValue(IEntityPropertyInfo property);

    /** Marks the entity as unchanged from here on. */
    void commitAllVersionsAndPushNewVersion();
  }

  public static KeyableBeanInternal asKeyableBeanInternal(KeyableBean bean) {
    return (KeyableBeanInternal) bean;
  }

  /** The internal view of an entity with a key: its row. */
  public interface KeyableBeanInternal extends KeyableBean, BeanInternal {
    com.elnovio.pl.system.entity.proxy.EntityRow getDataObject();

    void refreshDataObject(com.elnovio.pl.system.entity.proxy.EntityRow row);
  }

  public static com.elnovio.commons.entity.type2.IArrayPropInfoInternal asIArrayPropInfoInternal(gw.entity.IArrayPropertyInfo prop) {
    return (com.elnovio.commons.entity.type2.IArrayPropInfoInternal) prop;
  }

  public static VersionableInternal asVersionableInternal(entity.Versionable bean) {
    return (VersionableInternal) bean;
  }

  public interface VersionableInternal extends entity.Versionable {
    void setBeanVersion(Integer version);
  }

  public static AssignableInternal asAssignableInternal(entity.Assignable bean) {
    return (AssignableInternal) bean;
  }

  public interface AssignableInternal extends entity.Assignable {
    void setAssignedUserID(Key userId);

    void setAssignmentStatus(typekey.AssignmentStatus status);
  }

  public static GroupUserInternal asGroupUserInternal(entity.GroupUser bean) {
    return bean;
  }

  public interface GroupUserInternal {
    Key getUserID();

    Key getGroupID();
  }

  public static OrganizationInternal asOrganizationInternal(entity.Organization bean) {
    return bean;
  }

  /** The internal view of an organization. */
  public interface OrganizationInternal {
    void setName(String name);
  }

  public static LoadStepInternal asLoadStepInternal(entity.LoadStep bean) {
    return bean;
  }

  /** The internal view of a step of a staging table load. */
  public interface LoadStepInternal {
    void setLoadCommandID(Key id);
  }

  public static WorkflowInternal asWorkflowInternal(entity.Workflow workflow) {
    return (WorkflowInternal) workflow;
  }

  public interface WorkflowInternal extends entity.Workflow {
    entity.WorkflowLogEntry[] getOrderedLogEntries();

    void setTestTime(java.util.Date value);
  }

  public static com.elnovio.pl.system.util.SystemClockInternal asSystemClockInternal(com.elnovio.pl.system.util.SystemClock clock) {
    return (com.elnovio.pl.system.util.SystemClockInternal) clock;
  }

  public interface EffDatedBranchInternal extends entity.EffDatedBranch {
    gw.pl.persistence.core.Bean newBeanInstance(IEntityType type, java.util.List<?> requiredValues);
  }

  public static ContactInternal asContactInternal(entity.Contact contact) {
    return contact;
  }

  /** The internal view of a contact. */
  public interface ContactInternal {
    void setPrimaryAddressID(Key id);
  }

  public static RoleInternal asRoleInternal(entity.Role role) {
    return role;
  }

  /** The internal view of a role. */
  public interface RoleInternal {
    java.util.Set<typekey.SystemPermissionType> getAllPermissions();
  }

  public static MessageInternal asMessageInternal(entity.Message message) {
    return (MessageInternal) message;
  }

  /** The internal view of a message: its send and lock times. */
  public interface MessageInternal extends entity.Message {
    void setSendTime(Date time);

    void setCreationTime(Date time);

    void setBeforeSendLockTime(Date time);

    void setBeforeSendLockedTime(Date time);

    void setBeforeSendTime(Date time);

    void setSendLockTime(Date time);

    void setSendLockedTime(Date time);

    void setAfterSendTime(Date time);
  }

  public static RetireableInternal asRetireableInternal(entity.Retireable bean) {
    return (RetireableInternal) bean;
  }

  /** The internal view of a retireable entity: its row. */
  public interface RetireableInternal extends entity.Retireable {
    com.elnovio.pl.system.entity.proxy.EntityRow getDataObject();
  }

  public static com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal asITypekeyPropInfoInternal(gw.entity.ITypekeyPropertyInfo prop) {
    return (com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal) prop;
  }

  public static DocumentInternal asDocumentInternal(entity.Document document) {
    return (DocumentInternal) document;
  }

  /** The internal view of a document: its content in the document source. */
  public interface DocumentInternal extends entity.Document {
    void addDocumentToDocumentSource(java.io.InputStream content);

    void updateDocumentInDocumentSource(java.io.InputStream content);
  }

  public static CommonContactInternal asCommonContactInternal(entity.CommonContact contact) {
    return (CommonContactInternal) contact;
  }

  /** The internal view of a contact: its addresses and its relationships to other contacts. */
  public interface CommonContactInternal extends entity.CommonContact {
    entity.CommonContact getCommonContactByRelationship(typekey.ContactBidiRel relationship);

    entity.CommonContact[] getCommonContactsByRelationship(typekey.ContactBidiRel relationship);

    void setCommonContactByRelationship(typekey.ContactBidiRel relationship, entity.CommonContact contact);

    void addCommonContactByRelationship(typekey.ContactBidiRel relationship, entity.CommonContact contact);

    void removeCommonContactByRelationship(typekey.ContactBidiRel relationship, entity.CommonContact contact);

    entity.CommonContactContact[] getAllCommonContactContacts();

    entity.CommonContactContact[] getSourceCommonContactContacts();

    entity.CommonContactContact[] getTargetCommonContactContacts();

    void addToSourceCommonContactContacts(entity.CommonContactContact contactContact);

    void addToTargetCommonContactContacts(entity.CommonContactContact contactContact);

    entity.Address getPrimaryCommonAddress();

    void setPrimaryCommonAddress(entity.Address address);

    void makePrimaryCommonAddress(entity.Address address);

    entity.Address[] getAllCommonAddresses();

    entity.Address[] getSecondaryCommonAddresses();

    void addSecondaryCommonAddress(entity.Address address);

    void removeCommonAddress(entity.Address address);

    entity.CommonContactAddress[] getCommonContactAddresses();

    void addToCommonContactAddresses(entity.CommonContactAddress contactAddress);
  }

  public static CommonContactContactInternal asCommonContactContactInternal(entity.CommonContactContact contactContact) {
    return (CommonContactContactInternal) contactContact;
  }

  /** The internal view of a relationship between two contacts. */
  public interface CommonContactContactInternal extends entity.CommonContactContact {
    void setSourceCommonContact(entity.CommonContact contact);

    void setTargetCommonContact(entity.CommonContact contact);

    void setRelationship(typekey.ContactRel relationship);

    /** The relationship as the given contact of the two sees it. */
    typekey.ContactBidiRel getCommonBidiRel(entity.CommonContact contact);

    entity.CommonContact getOtherCommonContact(entity.CommonContact contact);
  }

  public static CommonContactAddressInternal asCommonContactAddressInternal(entity.CommonContactAddress contactAddress) {
    return (CommonContactAddressInternal) contactAddress;
  }

  /** The internal view of a contact's address. */
  public interface CommonContactAddressInternal extends entity.CommonContactAddress {
    void setCommonAddress(entity.Address address);
  }

  public static UserRoleOwnerInternal asUserRoleOwnerInternal(gw.api.assignment.UserRoleOwner owner) {
    return (UserRoleOwnerInternal) owner;
  }

  /** The internal view of an entity whose users hold roles on it. */
  public interface UserRoleOwnerInternal extends gw.api.assignment.UserRoleOwner {
    /** The problems of the role assignments (a role held twice, a required role missing, ...). */
    com.elnovio.pl.system.locale.UserMessage[] validateAssignments();
  }

  public static GroupUserAssignmentStateInternal asGroupUserAssignmentStateInternal(entity.GroupUserAssignmentState state) {
    return state;
  }

  /** The internal view of a user's round-robin assignment state. */
  public interface GroupUserAssignmentStateInternal {
    Key getUserID();
  }

  public static AddressInternal asAddressInternal(entity.Address address) {
    return address;
  }

  /** The internal view of an address. */
  public interface AddressInternal {
    /** Leaves the (new) address out of its bundle's commit. */
    void markAsNotPersisting();
  }
}
