/*
 * Adds admin data to the generator contract: groups created per generation inside a bundle, a role
 * array, and users built for a given group, roles and user name.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;

import entity.Group;
import entity.Role;
import entity.User;

import gw.pl.persistence.core.Bundle;

import java.util.List;

public interface GenPerfAdminData
  extends GenPerfData
{
  public PerfDataSetDefBase getDataSetDef();

  public List getDescription();

  public List<Group> genPerfGroups(Bundle bundle, int groupsPerGen);

  public Role[] getRolesForUser();

  public User genPerfUser(Bundle bundle, final Group group, final Role[] roles, final String userName);
}
