// Stand-in for the platform's finder of organizations: queries over the organizations.
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.OrganizationFinder;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Organization;
import entity.OrganizationSearchCriteria;

import gw.api.database.IQueryBeanResult;

public class OrganizationFinderImpl implements OrganizationFinder {
  public static void init() {
    PLDependencies.setOrganizationFinder(new OrganizationFinderImpl());
  }

  /** The stand-in criteria have no fields to match on, so every organization matches. */
  public IQueryBeanResult<Organization> findByCriteria(OrganizationSearchCriteria criteria) {
    return new QueryImpl<Organization>(Organization.TYPE.get()).getProcessor();
  }

  /** The stand-in metadata gives organizations no zones, so these are all organizations. */
  public IQueryBeanResult<Organization> findOrganizationsWithZones() {
    return new QueryImpl<Organization>(Organization.TYPE.get()).getProcessor();
  }
}
