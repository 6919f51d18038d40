package com.elnovio.px.performance;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.performance.management.jmx.DatagenPhaseTracker;
import com.elnovio.pl.performance.management.jmx.DatagenSeedGenProgressTrackerMBean;
import com.elnovio.pl.system.IntStringPair;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.performance.api.IPerfDatagen;
import com.elnovio.pl.system.performance.api.PerfDatagenProperties;
import com.elnovio.pl.system.util.bcp.BCPDatabaseWriter;
import com.elnovio.pl.system.util.bcp.BCPKeyGenerator;
import com.elnovio.testharness.datagen.DataGenContext;
import com.elnovio.testharness.datagen.GenSimpleUser;
import com.elnovio.testharness.datagen.perf.DatagenSeedGenerator;
import com.elnovio.testharness.datagen.perf.GenPerfAdminData;
import com.elnovio.testharness.datagen.perf.GenPerfDataBase;
import com.elnovio.testharness.datagen.perf.GenPerfGroup;
import com.elnovio.testharness.datagen.perf.PLDatagenSelectorUtil;
import com.elnovio.testharness.datagen.perf.PerfDataBundle;
import com.elnovio.testharness.datagen.perf.PerfDataGenBeanPopulator;
import com.elnovio.testharness.datagen.perf.PerfDataGenEntitySource;
import com.elnovio.testharness.datagen.perf.PerfDataGenStandardBackingEntitySource;
import com.elnovio.testharness.datagen.perf.PerfEntityBundleImpl;
import com.elnovio.testharness.datagen.perf.PerfRepositoryGroupProvider;
import com.elnovio.testharness.datagen.perf.PerfRepositoryUserProvider;
import com.elnovio.testharness.datagen.perf.PerfUserRepository;

import entity.Address;
import entity.Credential;
import entity.Group;
import entity.GroupUser;
import entity.Person;
import entity.Role;
import entity.User;
import entity.UserContact;
import entity.UserRole;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

/**
 * Perf data generation of the platform's own application (app code "px"), made from the request's properties by
 * {@link PXPerfResourceFactory#createDataGen(Properties)}. One unit is a person contact with its primary address,
 * filled by the perf selectors; the perf users and groups of the data set come first when "shouldGenUsers" is true.
 * New entities get ids from "startinguserid" (users) and "startingproductid" (units) on. With a "dir", the data is
 * then written as BCP files to its users and units directories.
 */
public class PXPerfDatagen extends GenPerfDataBase implements IPerfDatagen, GenPerfAdminData, DatagenSeedGenerator {
  /** The types of the users directory: what {@link PerfUserRepository} generates. */
  private static final List<IEntityType> USER_TYPES = Arrays.asList(User.TYPE.get(), Credential.TYPE.get(), UserContact.TYPE.get(),
      UserRole.TYPE.get(), Group.TYPE.get(), GroupUser.TYPE.get());

  /**
   * Supplies the data set definition and the BCP info used when the files are written.
   */
  private final PerfResourceFactory _resourceFactory = PerfResourceFactory.createPerfResourceFactory();
  private final PerfDataSetDefBase _dataSetDef;
  private PerfDataGenEntitySource _entitySource;

  public PXPerfDatagen(Properties props) {
    super(props);
    // Made in the constructor so the definition, sized by the total units, exists before the
    // selectors are added.
    _dataSetDef = _resourceFactory.createDataSetDef(getTotalUnits());
  }

  // --- DatagenSeedGenerator

  public int getNumUnits() {
    return getTotalUnits();
  }

  /**
   * Generates the data set and writes it as BCP files to dir: users with ids from startingUserId, units with ids from
   * startingProductId.
   */
  public void generateSeedDatagen(String dir, long startingUserId, long startingProductId, boolean staging, boolean includeTimestamps) {
    // The arguments go into the properties because generate() and its phases read them from there.
    // The dir also turns on the BCP writing after generation.
    _props.setProperty(DIR_PARAM_NAME, dir);
    _props.setProperty(STARTING_USER_ID_PARAM_NAME, Long.toString(startingUserId));
    _props.setProperty(STARTING_PRODUCT_ID_PARAM_NAME, Long.toString(startingProductId));
    _staging = staging;
    generate();
  }

  // --- the phases

  protected int getNumberOfThreadsForGenerationMode() {
    // Never more threads than processors or remaining units, and at least one. With 8 processors,
    // 100 units and 97 done before, that gives 3 threads; with none left, 1.
    return Math.max(1, Math.min(Runtime.getRuntime().availableProcessors(), getTotalUnits() - _prevUnits));
  }

  protected int getNumberOfThreadsForUnitTestMode() {
    // The same bound as above, but capped at 2 threads.
    return Math.max(1, Math.min(2, getTotalUnits() - _prevUnits));
  }

  /** The selectors of the perf data, then the users and groups (ids from startinguserid), then the ids of the units. */
  protected void handleSingleThreadedPreGeneration() {
    // All three counts are the total units. Selectors must be added before noMoreSelectors closes
    // their registration.
    PLDatagenSelectorUtil.addDefaultSelectors(_dataSetDef, getTotalUnits(), getTotalUnits(), getTotalUnits());
    DataGenContext.getActiveContext().noMoreSelectors();

    String startingUserId = _props.getProperty(STARTING_USER_ID_PARAM_NAME, STARTING_USER_ID_DEFAULT);
    // Installed before the users are made, so that user ids start at startinguserid.
    BCPKeyGenerator keyGenerator = new BCPKeyGenerator(1, Long.parseLong(startingUserId));
    DatabaseDependencies.setKeyGenerator(keyGenerator);
    if (_shouldGenUsers) {
      PerfUserRepository.getInstance().init(this);
    }
    // Writes the default back when the property is unset, so that PerfDatagenProperties below
    // finds a starting product id.
    _props.setProperty(STARTING_PRODUCT_ID_PARAM_NAME, _props.getProperty(STARTING_PRODUCT_ID_PARAM_NAME, STARTING_PRODUCT_ID_DEFAULT));
    // Raises the key generator to the starting product id, so that units get ids from there on,
    // after the users.
    keyGenerator.updateToNewMinKeyValue(new PerfDatagenProperties(_props).getStartingProductId());
  }

  /** Thread n of N makes the units prev + n, prev + n + N, ... up to the total, each in its own commit. */
  protected void handleMultiThreadedGeneration(int threadId) {
    // Thread ids step by the thread count. With ids 0..N-1, every unit from _prevUnits up to the
    // total is made by exactly one thread: with prev 10, total 20 and 3 threads, thread 1 makes
    // 11, 14 and 17.
    for (int unit = _prevUnits + threadId; unit < getTotalUnits(); unit += getTotalThreads()) {
      long start = System.currentTimeMillis();
      DataGenContext.getActiveContext().clearActiveItems();
      PerfEntityBundleImpl bundle = new PerfEntityBundleImpl(threadId, true);
      Person person = new Person(bundle);
      // The person is filled before the address is created; the address becomes primary only after
      // it is populated as well.
      PerfDataGenBeanPopulator.instance().execute(person);
      Address address = new Address(bundle);
      PerfDataGenBeanPopulator.instance().execute(address);
      person.setPrimaryAddress(address);
      // Commits as a random perf user only when the repository holds users. Without users, the
      // bundle is committed plainly.
      if (PerfUserRepository.getInstance().size() > 0) {
        commitAsRandomUser(bundle);
      } else {
        bundle.commit();
      }
      // Records each unit's time in milliseconds, with no category.
      _seedGenProgressTrackerMBean.recordUnitCreationForOptionalCategory(System.currentTimeMillis() - start, Optional.<String>empty());
    }
  }

  /** With a "dir", writes the generated rows as BCP files (bcp_*) to its users and units directories. */
  protected void handleSingleThreadedPostGeneration() {
    String dir = _props.getProperty(DIR_PARAM_NAME);
    // Without a dir nothing is written, and no phase is tracked.
    if (dir != null) {
      DatagenPhaseTracker tracker = _seedGenProgressTrackerMBean
          .getPhaseTrackerByName(DatagenSeedGenProgressTrackerMBean.PHASE_NAME_WRITE_BASE_BCP_FILES).startTracking();
      try {
        // Rows of USER_TYPES go to the users directory and all other rows to the units directory,
        // in files prefixed "bcp_".
        new BCPDatabaseWriter(_resourceFactory.createBCPInfo(), dir, "bcp_", USER_TYPES, _staging).write();
        tracker.finishTracking();
      } catch (IOException e) {
        throw new RuntimeException("Cannot write the BCP files to " + dir, e);
      } finally {
        // Still active only when the write threw, including the wrapped IOException, so the phase
        // is marked as failed.
        if (tracker.isActive()) {
          tracker.finishTrackingDueToError();
        }
      }
    }
  }

  // --- GenPerfAdminData

  public PerfDataSetDefBase getDataSetDef() {
    return _dataSetDef;
  }

  public List getDescription() {
    List<IntStringPair> description = new ArrayList<IntStringPair>();
    // Level 0 is the heading, level 1 the user line below it.
    description.add(new IntStringPair(0, "Perf data of " + getTotalUnits() + " units"));
    description.add(new IntStringPair(1, "Users: " + _dataSetDef.getTotalNumUsers() + ", " + _dataSetDef.getNumUsersPerGroup() + " per group"));
    return description;
  }

  public List<Group> genPerfGroups(Bundle bundle, int groupsPerGen) {
    return new GenPerfGroup(_dataSetDef).genPerfGroups(bundle, groupsPerGen);
  }

  /** The roles the data set names for its users, as stored. */
  public Role[] getRolesForUser() {
    List<Role> roles = new ArrayList<Role>();
    for (String roleName : _dataSetDef.getRoleNamesForUser()) {
      QueryImpl<Role> query = new QueryImpl<Role>(Role.TYPE.get());
      // Only the first stored role of each name is used. A name with no role stops the whole
      // lookup with an exception.
      query.getPrimaryTableObject().getRestriction().compareEquals(Role.NAME_PROP.get(), roleName, false);
      Iterator<Role> found = query.getProcessor().iterator();
      if (!found.hasNext()) {
        throw new IllegalStateException("No role " + roleName);
      }
      roles.add(found.next());
    }
    return roles.toArray(new Role[roles.size()]);
  }

  /** A user "PerfUser.&lt;userName&gt;" (first name Perf, last name User.&lt;userName&gt;, password cc) in the group. */
  public User genPerfUser(Bundle bundle, Group group, Role[] roles, String userName) {
    // The user name becomes "Perf" + "User." + userName: userName "7" gives "PerfUser.7".
    User user = GenSimpleUser.genSimpleUser(group, roles, bundle);
    String lastName = "User." + userName;
    user.getCredential().setUserName("Perf" + lastName);
    user.getContact().setFirstName("Perf");
    user.getContact().setLastName(lastName);
    return user;
  }

  // --- GenPerfData

  /** Users and groups come from the perf user repository, everything else from the database. */
  public synchronized EntitySource getDataGenEntitySource() {
    if (_entitySource == null) {
      _entitySource = new PerfDataGenEntitySource();
      _entitySource.setBackingEntitySource(new PerfDataGenStandardBackingEntitySource());
      _entitySource.registerBeanProviderForType(User.TYPE.get(), PerfRepositoryUserProvider.INSTANCE);
      _entitySource.registerBeanProviderForType(Group.TYPE.get(), PerfRepositoryGroupProvider.INSTANCE);
    }
    return _entitySource;
  }

  /** The px data set adds nothing to a bundle before it is committed. */
  public void performPreCommit(PerfDataBundle perfDataBundle) {
  }

  /** A bundle of the generation; committing a read-only one skips validation, rules and events. */
  public Bundle newBundle(boolean readOnly) {
    // Bundles made here always carry thread id 0.
    return new PerfEntityBundleImpl(0, readOnly);
  }

  public void commitAsRandomUser(Bundle bundle) {
    PerfUserRepository.commitAsRandomUser(bundle);
  }
}
