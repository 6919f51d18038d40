/*
 * Organization finder for tests whose answers are preset through setters. init registers an
 * instance with PLDependencies. List queries wrap the stored lists in a ListQueryProcessor, and
 * single-organization lookups return the stored organizations without looking at their arguments.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.community.OrganizationFinder;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Organization;
import entity.OrganizationSearchCriteria;
import entity.User;

import gw.api.database.IQueryBeanResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationFinderMock implements OrganizationFinder {

  public static OrganizationFinderMock init() {
    return init(new OrganizationFinderMock());
  }
  /**
   * Lets a test register a subclass or an instance it has already configured.
   */
  public static OrganizationFinderMock init(OrganizationFinderMock mock) {
    PLDependencies.setOrganizationFinder(mock);
    return mock;
  }

  public IQueryBeanResult findAllOrganizations() {
    // Wraps the list given to setFindAllOrganizations; findOrganizationsWithZones returns the same
    // list.
    return (IQueryBeanResult) new ListQueryProcessor(_allOrganizations, Organization.TYPE.get());
  }

  public Organization findCarrierOrganization() {
    // The first call without a preset carrier creates one in a fresh bundle, names it, and caches
    // it, so later calls return that same object. getMasterAdmin reads only the field, so it
    // returns null until this method or the setter has filled it.
    if (_carrier != null) {
      return _carrier;
    }
    Organization carrier = new Organization(new EntityBundleImpl());
    InternalMethods.asOrganizationInternal(carrier).setName("SomeMockOrganization");
    _carrier = carrier;
    return _carrier;
  }

  public Organization findOrganizationByName(String name) {
    // return the findByCriteria organization if its name starts with the given string
    return _findByCriteria != null && _findByCriteria.getName().startsWith(name) ? _findByCriteria : null;
  }


  public Organization getMasterAdmin() {
    return _carrier;
  }

  public IQueryBeanResult findAllExternalOrganizations() {
    return (IQueryBeanResult) new ListQueryProcessor(_externalOrganizations, Organization.TYPE.get());
  }

  public Organization findByUser(User user) {
    // The user argument is ignored; the result is whatever setFindOrganizationByUser stored.
    return _findByUser;
  }

  @Override
  public IQueryBeanResult<Organization> findByCriteria(OrganizationSearchCriteria criteria) {
    // The criteria are ignored. The result always wraps a one-element array holding the preset
    // organization, even when that organization is null.
    return (IQueryBeanResult) new ListQueryProcessor(new Organization[]{_findByCriteria}, Organization.TYPE.get());
  }

  @Override
  public IQueryBeanResult<Organization> findOrganizationsWithZones() {
    return (IQueryBeanResult) new ListQueryProcessor(_allOrganizations, Organization.TYPE.get());
  }

  public void setFindAllOrganizations(List allOrganizations) {
    _allOrganizations = allOrganizations;
  }

  public void setFindCarrierOrganization(Organization carrier) {
    _carrier = carrier;
  }

  public void setFindAllExternalOrganizations(List externalOrganizations) {
    _externalOrganizations = externalOrganizations;
  }

  public void setFindOrganizationByUser(Organization org) {
    _findByUser = org;
  }

  public void setFindAllTopExternalOrganizations(List topExternalOrganizations) {
    _topExternalOrganizations = topExternalOrganizations;
  }

  public void setFindByCriteria(Organization org) {
    _findByCriteria = org;
  }
  /**
   * Package-private, so same-package code can set these fields directly as well as through the
   * setters.
   */
  Organization _carrier;
  Organization _findByUser;
  Organization _findByCriteria;
  List _allOrganizations;
  List _externalOrganizations;
  List _topExternalOrganizations;
  Map _findByParentIdLookup = new HashMap();

}
