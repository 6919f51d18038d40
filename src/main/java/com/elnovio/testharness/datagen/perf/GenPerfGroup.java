/*
 * Builds a tree of Group entities under the default root group, sized from a user count.
 * calculateNumberOfGroupToGenerate turns users into a group total. calculateGroupCounts splits
 * that total into per-level counts that branch by the data set's groups-per-intermediate-group
 * value. genPerfGroups creates each level in the bundle and hangs every group under a parent in
 * the level above.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.testharness.datagen.DefaultData;
import com.elnovio.testharness.datagen.GenSimpleGroup;

import entity.Group;

import gw.pl.persistence.core.Bundle;
import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenPerfGroup {
  private PerfDataSetDefBase _dataSetDef;

  public GenPerfGroup(PerfDataSetDefBase dataSetDef) {
    _dataSetDef = dataSetDef;
  }

  private PerfDataSetDefBase getDataSetDef() {
    return _dataSetDef;
  }

  /**
   * With 5 groups and 3 per intermediate group, the counts are [1,1,3,2]. That gives the root, one
   * connector group, three "Group.Parent" groups and two leaf groups "Group 0" and "Group 1", and
   * the five groups below the connector are returned. Zero users gives counts [1] and an empty
   * list.
   */
  public List<Group> genPerfGroups(Bundle bundle, int numUsers) {
    if (PLLoggerCategory.DATAGEN.isDebugEnabled()) {
      PLLoggerCategory.DATAGEN.debug("Generating perf groups, numUsers = " + numUsers);
    }
    int numTotalGroups = calculateNumberOfGroupToGenerate(numUsers);
    List<Integer> groupCounts = calculateGroupCounts(numTotalGroups);
    List<List<Group>> groupLists = new ArrayList<List<Group>>(groupCounts.size());

    List<Group> allGroups = new ArrayList<Group>();

    // first level is always the same root group
    groupLists.add(Collections.singletonList(DefaultData.instance().getDefaultRootGroup()));

    int leafLevel = groupCounts.size() - 1;
    int intermediateGroupCount = 0;
    for (int i = 1; i < groupCounts.size(); i++) {
      int count = groupCounts.get(i);
      List<Group> parents = groupLists.get(i - 1);
      List<Group> groups = new ArrayList<Group>(count);
      for (int j = 0; j < count; j++) {
        Group group = GenSimpleGroup.genSimpleGroup(bundle);
        // Every level except the last is filled to capacity, so j / perIntermediate always falls
        // inside the level above. With 3 per group, children 0-2 go to parent 0 and 3-5 to parent
        // 1.
        Group parent = parents.get(j / getDataSetDef().getNumGroupsPerIntermediateGroup());
        group.setParent(parent);
        if (i == leafLevel) {
          group.setName("Group " + j);
        } else {
          // The counter runs across all intermediate levels, so parent names stay unique; leaf
          // names restart at 0 on the single leaf level.
          group.setName("Group.Parent " + (intermediateGroupCount++));
        }
        groups.add(group);
      }
      groupLists.add(groups);
      // The level-1 group is returned only when it is also the leaf level (two levels in all).
      // Otherwise it is a connector that is created but not returned, and the returned groups add
      // up to numTotalGroups.
      if ((i == 1 && groupCounts.size() <= 2) || i > 1) {
        allGroups.addAll(groups);
      }
    }
    if (PLLoggerCategory.DATAGEN.isDebugEnabled()) {
      PLLoggerCategory.DATAGEN.debug("Perf groups generated: " + groupLists);
    }
    return allGroups;
  }

  public int calculateNumberOfGroupToGenerate(int numUsers) {
    int numUsersPerGroup = getDataSetDef().getNumUsersPerGroup();
    // Rounds up so leftover users still get a group: 25 users at 10 per group give 3, and 0 users
    // give 0.
    return (int) Math.ceil((double) numUsers / numUsersPerGroup);
  }

  /**
   * Returns the root level, a one-group level whenever the total exceeds 1, then levels of up to
   * perIntermediate^i groups until the total is used up. Examples with 3 per group: 5 gives
   * [1,1,3,2], 1 gives [1,1] and 0 gives [1].
   */
  public List<Integer> calculateGroupCounts(int numTotalGroups) {
    if (PLLoggerCategory.DATAGEN.isDebugEnabled()) {
      PLLoggerCategory.DATAGEN.debug("Calculating group counts, numTotalGroups = " + numTotalGroups);
    }
    List<Integer> groupCounts = new ArrayList<Integer>();
    // the first level always has 1 group
    groupCounts.add(StaticInt.get(1));

    if (numTotalGroups > 1) {
      // the second level will always have at least one group
      groupCounts.add(StaticInt.get(1));
    }

    // add groups for the subsequent levels
    int currentCount = numTotalGroups;
    int groupsPerIntermediateGroup = getDataSetDef().getNumGroupsPerIntermediateGroup();
    for (int i = 1; currentCount > 0; i++) {
      int maxGroupsPerLevel = (int) Math.pow(groupsPerIntermediateGroup, i);
      if (currentCount > maxGroupsPerLevel) {
        groupCounts.add(StaticInt.get(maxGroupsPerLevel));
        currentCount -= maxGroupsPerLevel;
      } else {
        // last level
        groupCounts.add(StaticInt.get(currentCount));
        currentCount = 0;
      }
    }
    return groupCounts;
  }

}
