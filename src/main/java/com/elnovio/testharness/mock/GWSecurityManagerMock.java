package com.elnovio.testharness.mock;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.GWSecurityManager;

import entity.Document;
import entity.KeyableBean;
import entity.Note;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.Set;

import typekey.ContactTagType;
import typekey.DocumentSecurityType;
import typekey.NoteSecurityType;
import typekey.SystemPermissionType;

public class GWSecurityManagerMock implements GWSecurityManager {

  /**
   * Registration happens before the instance is returned, so a test can keep the handle and call
   * setEnableDownlinePermissions after the mock is already installed.
   */
  public static GWSecurityManagerMock init() {
    GWSecurityManagerMock gwSecurityManagerMock = new GWSecurityManagerMock();
    PLDependencies.setGWSecurityManager(gwSecurityManagerMock);
    return gwSecurityManagerMock;
  }

  /**
   * Sets the value returned by downlinePermissionsEnabled().
   * The default is false.
   * @param enableDownlinePermissions
   */
  public void setEnableDownlinePermissions(boolean enableDownlinePermissions) {
    _enableDownlinePermissions = enableDownlinePermissions;
  }

  /**
   * Throws for every bean, so a test that reaches this path fails instead of receiving a
   * permission.
   */
  public SystemPermissionType getRequiredPermissionToOwn(KeyableBean bean) {
    throw new UnsupportedOperationException();
  }

  public boolean downlinePermissionsEnabled() {
    return _enableDownlinePermissions;
  }

  /**
   * This and every other document or note lookup down to getRequiredPermissionToDeleteNote returns
   * null rather than a permission type.
   */
  public SystemPermissionType getRequiredPermissionToCreateDocument(DocumentSecurityType securityType) {
    return null;
  }

  public SystemPermissionType getRequiredPermissionToViewDocument(Document doc) {
    return null;
  }

  public SystemPermissionType getRequiredPermissionToViewDocument(DocumentSecurityType securityType) {
    return null;
  }

  public SystemPermissionType getRequiredPermissionToEditDocument(Document doc) {
    return null;
  }

  public SystemPermissionType getRequiredPermissionToDeleteDocument(Document doc) {
    return null;
  }

  public SystemPermissionType getRequiredPermissionToCreateNote(NoteSecurityType securityType) {
    return null;
  }

  public SystemPermissionType getRequiredPermissionToViewNote(Note note) {
    return null;
  }

  public SystemPermissionType getRequiredPermissionToViewNote(NoteSecurityType securityType) {
    return null;
  }

  public SystemPermissionType getRequiredPermissionToEditNote(Note note) {
    return null;
  }


  public SystemPermissionType getRequiredPermissionToEditNoteBody(Note note) {
    return null;
  }


  public SystemPermissionType getRequiredPermissionToDeleteNote(Note note) {
    return null;
  }

  public void start() throws Exception {
  }

  /**
   * A zero-length outer array, so a caller looping over the permission groups finds none. The
   * other subtype and tag lookups behave the same way.
   */
  public SystemPermissionType[][] getViewPermissionsForSubtype(IEntityType subtype) {
    return new SystemPermissionType[0][];
  }

  public SystemPermissionType[][] getCreatePermissionsForSubtype(IEntityType subtype) {
    return new SystemPermissionType[0][];
  }

  public SystemPermissionType[][] getEditPermissionsForSubtype(IEntityType subtype) {
    return new SystemPermissionType[0][];
  }

  public SystemPermissionType[][] getDeletePermissionsForSubtype(IEntityType subtype) {
    return new SystemPermissionType[0][];
  }

  public SystemPermissionType[][] getViewPermissionsForTag(ContactTagType tag) {
    return new SystemPermissionType[0][];
  }

  public SystemPermissionType[][] getCreatePermissionsForTag(ContactTagType tag) {
    return new SystemPermissionType[0][];
  }

  public SystemPermissionType[][] getEditPermissionsForTag(ContactTagType tag) {
    return new SystemPermissionType[0][];
  }

  public SystemPermissionType[][] getDeletePermissionsForTag(ContactTagType tag) {
    return new SystemPermissionType[0][];
  }

  /**
   * Collections.emptySet is immutable, so a caller that tries to add to the returned set gets
   * UnsupportedOperationException. The same applies to the other three related-permission sets.
   */
  public Set<SystemPermissionType> getAllRelatedViewPermissions() {
    return Collections.<SystemPermissionType>emptySet();
  }

  public Set<SystemPermissionType> getAllRelatedCreatePermissions() {
    return Collections.<SystemPermissionType>emptySet();
  }

  public Set<SystemPermissionType> getAllRelatedEditPermissions() {
    return Collections.<SystemPermissionType>emptySet();
  }

  public Set<SystemPermissionType> getAllRelatedDeletePermissions() {
    return Collections.<SystemPermissionType>emptySet();
  }

  public void stop() throws Exception {
  }

  /**
   * Read by downlinePermissionsEnabled. It holds Java's boolean default, false, until
   * setEnableDownlinePermissions changes it.
   */
  private boolean _enableDownlinePermissions;

}
