// Stand-in for the platform's finder of organizations.
package com.elnovio.pl.domain.community;

import entity.Organization;
import entity.OrganizationSearchCriteria;

import gw.api.database.IQueryBeanResult;

public interface OrganizationFinder {
  IQueryBeanResult<Organization> findByCriteria(OrganizationSearchCriteria criteria);

  IQueryBeanResult<Organization> findOrganizationsWithZones();
}
