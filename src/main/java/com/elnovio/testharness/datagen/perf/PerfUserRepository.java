package com.elnovio.testharness.datagen.perf;

import com.google.common.collect.Lists;
import com.elnovio.commons.performance.gmeter.AbstractPerfRepository;
import com.elnovio.commons.performance.gmeter.IPerfUserRepository;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.commons.performance.gmeter.UserInfo;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.profiler.ToolsProfilerTag;
import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.performance.gmeter.PlatformPerfDataSetDef;
import com.elnovio.pl.system.IntStringPair;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.upgrade.step.LocalizationTableUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.testharness.PerfActionLoggers;
import com.elnovio.testharness.datagen.GenSimpleGroup;

import entity.AssignableQueue;
import entity.Credential;
import entity.DataGenInfo;
import entity.DataGenInfoDetail;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.User;

import gw.api.datagen.DatagenUtil;
import gw.api.profiler.ProfilerFrame;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.IntRange;

import typekey.DataGenActionType;
import typekey.DataGenStatusType;

/**
 * A cache of all the perf users that have been generated in the system. It can be used
 * to speed up processing as to not have to search the database for a particular user.
 *
 * The repository also hands out perf users to threads round robin; {@link #reset} clears
 * the record of which users have been given out.
 */
public class PerfUserRepository extends AbstractPerfRepository implements IPerfUserRepository {
  private static final int MAX_TRIES = 10;
  public static final String DUMMY_USER_NAME_PART = "Dummy";
  public static final String DUMMY_GROUP_NAME_PREFIX = "Group." + DUMMY_USER_NAME_PART + " ";
  /**
   * The shared instance starts empty: shouldInit is false, so resize is never run and the -1
   * arguments are only placeholders until init or resize replaces them.
   */
  private static PerfUserRepository _instance = new PerfUserRepository(-1, -1, -1, -1, PerfResourceFactory.createPerfResourceFactory() , false);
  private static final String DB_SEED_SIZE = "db_seed_size";
  private int _parentGroupsPerReplication;
  private int _leafGroupsPerReplication;
  private int _numUsersPerReplication;
  private int _parentGroupsWithUsersPerReplication;
  private final static Random RANDOM = GlobalRandomSource.GW_RANDOM;
  private final PerfResourceFactory _perfResourceFactory;

  /**
   * @return the shared PerfUserRepository instance, which is empty until {@link #init} or {@link #resize} is called.
   */
  public static PerfUserRepository getInstance() {
    return _instance;
  }

  /**
   * Replaces the shared instance with a newly constructed one, resetting the state.
   *
   * @param numUsers the number of perf users to use
   * @param dbSize the database size (seed data size + replication data)
   * @param loadHostNumber the load host we're running on
   * @param numLoadHosts the total number of load hosts
   * @param resourceFactory the perf resource factory to use
   */
  public static PerfUserRepository init(final int numUsers, final int dbSize, final int loadHostNumber, final int numLoadHosts, final PerfResourceFactory resourceFactory) {
    _instance = new PerfUserRepository(numUsers, dbSize, loadHostNumber, numLoadHosts, resourceFactory, true);
    return _instance;
  }

  private List<User> _users = new ArrayList<User>();

  /** The number of users in the repository for this load host **/
  private int _numUsersForThisInstance;

  /** Number of users in each group. 0 if no groups **/
  private int _numUsersPerGroup;

  /** Keep track of which user was last used for claim assignment */
  private int _lastUserForClaimAssignment = -1;

  /** User number ranges of the parent groups, one per replication */
  private UserNumberRangeList _groupsUsersList;

  /** Is set to true if there are only users in leaf groups.  **/
  private boolean _usersOnlyInLeafGroups;

  /** Keep track of which user is selected for the current thread **/
  private ThreadLocal<UserInfo> _userForThisThread;

  /** Keep track of which user we have already assigned **/
  private int _lastUserGiven;

  /** Keep track of which indexes into _users have been assigned.
   *  In general we will use round-robin assignment however this kind of falls
   *  apart when we need supervisors and there is an offset. **/
  private boolean[] _usersGiven;

  /** Map of user ID to group ID **/
  private Map<Key, Key> _groupIdByUserId;

  /** Map of group ID to first queue ID **/
  private Map<Key, Key> _queueIdByGroupId;

  /** Map of ID to user. **/
  private Map<Key, User> _usersById;

  /** Map of user name to user. **/
  private Map<String, User> _usersByLogin;

  /** Map of ID to group. **/
  private Map<Key, Group> _groupsById;

  /** The user ID of the first user. **/
  private Key _idForUserZero;

  /** The user ID of the last stored user. **/
  private Key _idForSupervisorNine;

  private PerfUserRepository(final int numUsers, final int dbSize, final int loadHostNumber, final int numLoadHosts, final PerfResourceFactory resourceFactory, boolean shouldInit) {
    super(dbSize, loadHostNumber, numLoadHosts);
    _perfResourceFactory = resourceFactory;
    _groupIdByUserId = new HashMap<Key, Key>();
    _queueIdByGroupId = new HashMap<Key, Key>();
    _usersById = new HashMap<Key, User>();
    _groupsById = new HashMap<Key, Group>();
    _usersByLogin = new HashMap<String, User>();
    _userForThisThread = new ThreadLocal<UserInfo>();

    //the initial static instance is created empty, without resizing
    if (shouldInit) {
      resize(numUsers);
    }
  }

  public void resize(final int numUsers) {
    /**
     * Each load host gets an equal share of the users, so this call needs to know
     * how many load hosts it is running on.
     */
     _numUsersForThisInstance = numUsers / getNumLoadHosts();
    PerfActionLoggers.REPOSITORY.debug("Num Users for this instance of PerfUserRepository (out of "
            + numUsers + " total users in the Perf DB) on load host (" + getLoadHostNumber() + "/" + getNumLoadHosts() + ") = "
            + _numUsersForThisInstance);

    // The share for each load host uses integer division, so the remainder is never given out:
    // 1000 users on 3 hosts gives 333 per host. A null data set def leaves _numUsersPerGroup
    // unchanged.
    PerfDataSetDefBase dataSetDef = _perfResourceFactory.createDataSetDef(getDBSize());
    if (dataSetDef != null) {
      _numUsersPerGroup = dataSetDef.getNumUsersPerGroup();
    }

    // reset must run after _numUsersForThisInstance is set, because it sizes _usersGiven from that
    // count; it also clears the current thread's user and restarts the round robin at user 0.
    reset();
    // Passing null generates nothing, so this leaves the user list as it was.
    init(null);

    initializeParentGroupUsersList(getDBSize(), dataSetDef);
  }

  /**
   * Initializes the internal datastructures we use to determine the groups each user is in.
   * We assume that the number of parent groups per replication will always be the same
   * and will always have the same number of users assigned.
   *
   * @param dbSize the desired total db size
   * @param dataSetDef the {@link PerfDataSetDefBase} object that describes the replication
   */
  private void initializeParentGroupUsersList(final int dbSize,
                                              final PerfDataSetDefBase dataSetDef) {

    PerfActionLoggers.REPOSITORY.debug("Initializing the ParentGroupUsersList");

    IBCPInfo bcpInfo = _perfResourceFactory.createBCPInfo();
    _usersOnlyInLeafGroups = bcpInfo.areUsersOnlyInLeafGroups();

    PerfActionLoggers.REPOSITORY.debug(_usersOnlyInLeafGroups ? "DB only has users in leaf groups" : "DB has users in all groups");


    if (!_usersOnlyInLeafGroups) {
      int seedSize;
      String seedDataSizeOverride  = System.getProperty(DB_SEED_SIZE);
      int defaultSeedDataSize = bcpInfo.getExpectedSeedSizeForPerfDatabases();
      if (!StringUtils.isEmpty(seedDataSizeOverride)) {
       // Use this as the seed size provided that it is set to a valid int.
       try {
         seedSize = Integer.parseInt(seedDataSizeOverride);
       } catch (NumberFormatException nfe) {
         seedSize = defaultSeedDataSize;
       }
      } else {
        seedSize = defaultSeedDataSize;
      }

      // A dbSize of 0 keeps the full seed size, which gives 0 replications and so no parent user
      // ranges.
      if (dbSize != 0 && dbSize < seedSize) {
        //this is a smaller database than the seed data, so shrink the seed size
        //to the desired database size
        seedSize = dbSize;
      }
      // Whole replications only, for example dbSize 1000 with seed size 250 gives 4; a partial
      // replication left over gets no parent range.
      final int numReplications = dbSize / seedSize;

      PerfActionLoggers.REPOSITORY.debug("Perf DB consists of " + numReplications
              + " replications of " + seedSize + " units each.");

      _groupsUsersList = new UserNumberRangeList(numReplications);

      // The unit count is set to the seed size only while the group tree is worked out, so that
      // the counts describe one replication; it is put back at 247.
      int curNumUnitsInDataSetDef =
              ((PlatformPerfDataSetDef)dataSetDef).getUnitCount();
      PerfActionLoggers.REPOSITORY.debug("Current unit count in DataSetDef: "
              + curNumUnitsInDataSetDef);

      //Set the number of units in the PerfDataSetDef to match the seedSize
      ((PlatformPerfDataSetDef) dataSetDef).setUnitCount(seedSize);

      //Now create the tree of groups within a single replication
      GenPerfGroup genPerfGroup = new GenPerfGroup(dataSetDef);
      _numUsersPerReplication = dataSetDef.getTotalNumUsers();
      int totalGroupsToGenerate =  genPerfGroup.calculateNumberOfGroupToGenerate(_numUsersPerReplication);
      List<Integer> groupCountPerLevelList = genPerfGroup.calculateGroupCounts(totalGroupsToGenerate);

      //Put what we've changed the unit count for back to how it was before
      ((PlatformPerfDataSetDef) dataSetDef).setUnitCount(curNumUnitsInDataSetDef);

      // With two levels or fewer there is no level between the top levels and the leaves, so no
      // parent group has users.
      if (groupCountPerLevelList.size() > 2) {
        if (PerfActionLoggers.REPOSITORY.isDebugEnabled()) {
          StringBuilder debugStr = new StringBuilder(100);
          debugStr.append("Groups per level of the user hierarchy:\n");
          int level = 1;
          for (Integer groupsOnLevel : groupCountPerLevelList) {
            debugStr.append("Level ").append(level++).append(" has ").append(groupsOnLevel).append(" groups\n");
          }
          PerfActionLoggers.REPOSITORY.debug(debugStr.toString());
        }

        _parentGroupsWithUsersPerReplication = 0;
        // Only the levels from index 2 up to, but not including, the last (leaf) level count as
        // parent groups with users; the first two levels and the leaves are left out.
        for (int i = 2; i < groupCountPerLevelList.size() - 1; i++) {
          _parentGroupsWithUsersPerReplication += groupCountPerLevelList.get(i);
        }

        //The unassigned group acts as a parent group even though it has no Supervisor or AdditionalApprover roles.
        //So we need to add that to the number of parent groups.
        _parentGroupsPerReplication = _parentGroupsWithUsersPerReplication + 1;

        int parentGroupsUserNumbersRangeStart = 0;
        // Parent users take the lowest numbers in each replication; with 3 parent groups of 10
        // users the first range is 0 to 29.
        int parentGroupsUserNumbersRangeEnd = _parentGroupsWithUsersPerReplication
                * _numUsersPerGroup - 1;

        // The last entry of the level list is the leaf level.
        _leafGroupsPerReplication = groupCountPerLevelList.get(groupCountPerLevelList.size() - 1);
        int totalGroupsPerReplication = _parentGroupsWithUsersPerReplication + _leafGroupsPerReplication;

        for (int rangeIndex = 0; rangeIndex < numReplications; rangeIndex++) {

          _groupsUsersList.addParentUserRange(parentGroupsUserNumbersRangeStart,
                                             parentGroupsUserNumbersRangeEnd);

          // Each range moves on by every group in a replication times users per group, e.g. 3
          // parent plus 7 leaf groups of 10 users moves 0..29 to 100..129. The extra unassigned
          // group in _parentGroupsPerReplication is not part of this step.
          parentGroupsUserNumbersRangeStart += totalGroupsPerReplication * _numUsersPerGroup;
          parentGroupsUserNumbersRangeEnd += totalGroupsPerReplication * _numUsersPerGroup;
        }
      } else {
        // If there is no hierarchy, set everything to zero
        _groupsUsersList = new UserNumberRangeList(0);
        _parentGroupsPerReplication = 0;
        _parentGroupsWithUsersPerReplication = 0;
      }
    } else {
      // Users are only in leaf groups, so there are no parent groups
      _groupsUsersList = new UserNumberRangeList(0);
      _parentGroupsPerReplication = 0;
      _parentGroupsWithUsersPerReplication = 0;
    }

    if (PerfActionLoggers.REPOSITORY.isDebugEnabled()) {
      PerfActionLoggers.REPOSITORY.debug(_groupsUsersList.toString());
    }
  }

  /**
   * All we have to do is reset the number of users that were given out
   */
  public void reset() {
    _userForThisThread.set(null);
    _lastUserGiven = -1;
    // A fresh array is all false, so every user of this host can be handed out again.
    _usersGiven = new boolean[_numUsersForThisInstance];
  }

  public User getRandomUser() {
    return DatagenUtil.getRandomFromList(_users);
  }

  /**
   * This is method is thread-safe and will cycle through all the users so no
   * one user will be used over and over.
   *
   * @return User by cycling thru PerfUsers one by one returning them round robin
   * style.
   */
  public synchronized User getNextUserForClaimAssignment() {
    // Wraps to 0 after the last user. An empty _users makes the modulo divide by zero and throw
    // ArithmeticException.
    int nextUserForClaimAssignment = ((_lastUserForClaimAssignment + 1) % _users.size());
    _lastUserForClaimAssignment = nextUserForClaimAssignment;
    return getUserByIndex(nextUserForClaimAssignment);
  }

  public User getUserByIndex(int index){
    // Only the upper bound is checked here; a negative index fails in List.get instead.
    if (index >= _users.size()) {
      throw new IllegalArgumentException("There are only " + _users.size() + " users in the system.  Attempt to get index "+index+" failed");
    }
    return _users.get(index);
  }

  public User getUserByLogin(String login){
    return _usersByLogin.get(login);
  }

  /**
   * Keep track of the number of times a dummy group has been generated.
   * This is not a static variable so that it can be reset to zero by {@link #clear}.
   */
  int _numDummyGroupsGenerated = 0;

  /**
   * Keep track of the total number of dummy users that have been generated.
   * This is not a static variable so that it can be reset to zero by {@link #clear}.
   */
  int _numDummyUsersGenerated = 0;

  /**
   * Reset the repository to empty.
   */
  public void clear(){
    _usersByLogin.clear();
    _users.clear();
    _groupIdByUserId.clear();
    _queueIdByGroupId.clear();
    _usersById.clear();
    _groupsById.clear();
    _idForUserZero = null;
    _idForSupervisorNine = null;
    _numDummyGroupsGenerated = 0;
    _numDummyUsersGenerated = 0;
  }

  /**
   * Gets the group ID for the specified user ID.
   * @param userId The user ID.
   */
  public Key getGroupIdForUserId(Key userId){
    Key retVal = _groupIdByUserId.get(userId);
    if (retVal == null) {
      throw new IllegalStateException("Group not found for user " + userId.getValue());
    }
    return retVal;
  }

  /**
   * Gets the queue ID for the specified group ID.
   * @param groupId The group ID.
   */
  public Key getQueueIdForGroupId(Key groupId){
    Key retVal = _queueIdByGroupId.get(groupId);
    if (retVal == null) {
      throw new IllegalStateException("Queue not found for group " + groupId.getValue());
    }
    return retVal;
  }

  /**
   * Gets the specified user.
   * @param id The user ID.
   */
  public User getUser(Key id){
    return _usersById.get(id);
  }

  /**
   * Gets the set of user IDs.
   */
  public Set<Key> getUserIds(){
    return _usersById.keySet();
  }

  /**
   * Gets the specified group.
   * @param id The group ID.
   */
  public Group getGroup(Key id){
    return _groupsById.get(id);
  }

  /**
   * Gets the set of group IDs.
   */
  public Set<Key> getGroupIds(){
    return _groupsById.keySet();
  }

  /**
   * Gets the ID for user zero.
   */
  public Key getIdForUserZero(){
    return _idForUserZero;
  }

  /**
   * Gets the ID of the last stored user.
   */
  public Key getIdForSupervisorNine(){
    return _idForSupervisorNine;
  }

  /**
   * Gets the number of dummy groups generated.
   */
  public int getNumDummyGroupsGenerated(){
    return _numDummyGroupsGenerated;
  }

  /**
   * Gets the number of dummy users generated.
   */
  public int getNumDummyUsersGenerated(){
    return _numDummyUsersGenerated;
  }

  /**
   * Extracts the IDs we're interested in from the specified users.
   * @param users The users.
   */
  private void storeIds(List<User> users){
    Bundle bundle = new EntityBundleImpl();
    for (User user: users){
      // The rest of the loop works with the object returned by add, not the one passed in.
      user = (User) bundle.add(user);
      _usersById.put(user.getID(), user);
      if (user.getCredential() != null && user.getCredential().getUserName() != null){
        _usersByLogin.put(user.getCredential().getUserName(), user);
      }
      GroupUser[] groupUsers = user.getGroupUsers();
      for (GroupUser groupUser: groupUsers){
        Group group = groupUser.getGroup();
        _groupsById.put(group.getID(), group);
        // A user in several groups keeps only the group seen last.
        _groupIdByUserId.put(user.getID(), group.getID());
        AssignableQueue[] queues = group.getAssignableQueues();
        // Only the first queue of a group is kept; later users in the same group do not replace
        // it.
        if (queues.length > 0 && !_queueIdByGroupId.containsKey(group.getID())){
          _queueIdByGroupId.put(group.getID(), queues[0].getID());
        }
      }
    }
    _users.addAll(users);
    // These two IDs are always the first and last of the list passed most recently, not of
    // everything stored.
    if (!users.isEmpty()) {
      _idForUserZero = users.get(0).getID();
      _idForSupervisorNine = users.get(users.size() - 1).getID();
    }
  }

  /**
   * @return Number of saved users.
   */
  public int size() {
    return _users.size();
  }

  /**
   * Generate a set of users.
   *
   * @param genPerf Provides defaults, such as number of users to generate.
   */
  public void init(GenPerfAdminData genPerf) {
    if (genPerf != null) {
      generate(genPerf);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public double getPoolSizeFactor() {
    return 1.0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getPerfValue() {
    return getPerfUser();
  }

  /**
   * Returns a PerfUser for this thread.  The same user will be assigned for the same thread until it is released.
   * @return user of the user object used for this thread. NEVER RETURNS A SUPERVISOR.
   */
  @Override
  public synchronized UserInfo getPerfUser() {
    UserInfo user = _userForThisThread.get();
    if (user == null) {
      user = findUser(null, false);
    } else if (PerfActionLoggers.REPOSITORY.isDebugEnabled()) {
      PerfActionLoggers.REPOSITORY.debug("Found existing user for thread: "
              + Thread.currentThread().getName() + " user: " + user);
    }
    return user;
  }

  /**
   * Returns a random PerfUser of this load host. The user may be a supervisor.
   * @return a random user of this load host
   */
  @Override
  public UserInfo getRandomPerfUser() {
    // Picks a number from 0 to _numUsersForThisInstance - 1 relative to this host's offset; with
    // zero users per host Random.nextInt throws IllegalArgumentException.
    return getUser(RANDOM.nextInt(_numUsersForThisInstance));
  }

  /**
   * Returns a supervisor that will be assigned to this thread.
   * @return user of the user object used for this thread.
   */
  @Override
  public synchronized UserInfo getPerfSupervisorUser() {
    UserInfo user = _userForThisThread.get();
    if ( (user == null) || !user.isSupervisor() ) {
      user = findUser(user, true);
    }
    return user;
  }

  /**
   * Releases a random one of the first eight users and returns the next available
   * non-supervisor user for this thread.
   * @return UserInfo of a non-supervisor user
   */
  @Override
  public synchronized UserInfo getPerfClaimSupervisorUserThatIsNotItsGroupSupervisor() {
    // The released user is one of user numbers 0 to 7 of this host; findUser then looks for a free
    // non-supervisor.
    return findUser(getUser(RANDOM.nextInt(8)), false);
  }

  /**
   * Returns true if the given user name belongs to a dummy user.
   */
  public boolean isDummyName(String userName){
    return (userName != null) && userName.contains(DUMMY_USER_NAME_PART);
  }

  /**
   * Returns a user that is not currently being used by any thread
   * @param user a user to release before searching, or null
   * @param supervisor be true if the user needs to have a supervisor role
   * @return the user found
   */
  private UserInfo findUser(UserInfo user, boolean supervisor) {

    if (PerfActionLoggers.REPOSITORY.isDebugEnabled()) {
      String threadId = Thread.currentThread().getName();
      PerfActionLoggers.REPOSITORY.debug("findUser with user: " + user + "; loadHost: "
              + getLoadHostNumber() + "; for thread: " + threadId);
    }

    //return user round-robin style.  The found user is kept for this thread.
    int tries = 0;

    // The released user's slot (its user number less this host's offset) is cleared, so it can be
    // handed out again by a later search.
    if (user != null) {
      _userForThisThread.set(null);
      _usersGiven[user.getUserNumber() - getOffset()] = false;
    }

    do {
      // Round robin from the last user given, wrapping at the host's user count, so threads spread
      // over all users in turn.
      _lastUserGiven = (++_lastUserGiven) % _numUsersForThisInstance;
      tries++;
      user = getUser(_lastUserGiven);
    } while (((_usersGiven[_lastUserGiven]) || (user.isSupervisor() != supervisor))
            && (tries < _numUsersForThisInstance));

    // We expect all users to always be available since the
    // mapping of users to be passed across the threads is determined by the loadhost offset value.
    // If this assumption is incorrect the condition below would throw an error incorrectly
    //
    // The loop above would loop around back to the same user with the right role if none were found
    // so just re-check the found user to make sure it's OK and throw an error otherwise.
    if (!_usersGiven[_lastUserGiven]
            && (user.isSupervisor() == supervisor)) {
      // When tests run in the harness the user is not marked as given, so the same user may be
      // handed to several threads.
      if (!InitTab.isRunningTestsInHarness()) {
        _usersGiven[_lastUserGiven] = true;
      }
      if (PerfActionLoggers.REPOSITORY.isDebugEnabled()) {
        PerfActionLoggers.REPOSITORY.debug("set user for thread(" + Thread.currentThread().getName()
                + ") to - " + user + " loadHost: " + getLoadHostNumber());
      }
      // The user stays with this thread until it is released through findUser or reset.
      _userForThisThread.set(user);
      return user;
    }

    throw new RuntimeException("Unable to find a user after " + _numUsersForThisInstance + " tries.");
  }

  /**
   * Returns a PerfUser object for a given user number. These users are the ones we create
   * based on our specific naming convention.
   * @param thisUser the user number relative to this load host's offset
   * @return user object for a give user number
   */
  UserInfo getUser(int thisUser) {
    String groupNamePrefix;
    int groupNumber;

    int offsetForLoadHost = getOffset();
    PerfActionLoggers.REPOSITORY.debug("Call to PerfUserRepository.getUser(" + thisUser
            + ") with load host offset: " + offsetForLoadHost);

    //Change the user number based on which load host is in use
    final int user = offsetForLoadHost + thisUser;
    // User numbers are absolute across all load hosts, so host 2 with 333 users per host starts at
    // User.666.
    final String lastName = "User." + user;

    //This will be "Group.Parent " for users in parent groups or "Group " for users in leaf groups
    if (_usersOnlyInLeafGroups) {
      // If we have no parent groups, then we know all of the users'
      // groups are leaf groups.
      groupNamePrefix = "Group ";
      // With only leaf groups, groups follow user numbers in blocks, e.g. user 25 with 10 users
      // per group is in Group 2.
      groupNumber = user / _numUsersPerGroup;
    } else {
      //Find the replication number for this user
      int usersReplicationNumber = _groupsUsersList.getReplicationNumberForUser(user);
      PerfActionLoggers.REPOSITORY.debug("userReplicationNumber for PerfUser." + user + ": " + usersReplicationNumber);

      if (_usersOnlyInLeafGroups || (!_groupsUsersList
              .isUserInParentGroup(user))) {
        PerfActionLoggers.REPOSITORY.debug("PerfUser." + user + " is in a leaf group");
        groupNamePrefix = "Group ";
        int usersRelativeGroupWithinReplication = _groupsUsersList.getLeafGroupNumWithinReplication(user);
        PerfActionLoggers.REPOSITORY.debug("PerfUser." + user + "'s relative group within replication: "
                + usersRelativeGroupWithinReplication);
        // Leaf groups are numbered across replications: with 7 leaf groups per replication, leaf
        // group 3 of replication 2 is Group 17.
        groupNumber = (_leafGroupsPerReplication * usersReplicationNumber)
                + usersRelativeGroupWithinReplication;
        PerfActionLoggers.REPOSITORY.debug("PerfUser." + user + "'s absolute group: " + groupNamePrefix + groupNumber);
      } else {
        //User is in a parent group
        PerfActionLoggers.REPOSITORY.debug("PerfUser." + user + " is in a parent group");
        groupNamePrefix = "Group.Parent ";

        int usersRelativeGroupWithinReplication = _groupsUsersList
                .getParentGroupNumWithinReplication(user);
        PerfActionLoggers.REPOSITORY.debug("PerfUser." + user + "'s relative group within replication: "
                + usersRelativeGroupWithinReplication);

        // Parent groups are numbered the same way; the relative number starts at 1, so with 4
        // parent groups per replication the first parent of replication 1 is Group.Parent 5.
        groupNumber = (_parentGroupsPerReplication * usersReplicationNumber)
                + usersRelativeGroupWithinReplication;
        PerfActionLoggers.REPOSITORY.debug("PerfUser." + user + "'s absolute group: " + groupNamePrefix + groupNumber);
      }
    }

    return new UserInfo(groupNamePrefix + groupNumber,
            "Perf" + lastName,
            "cc",
            "Perf",
            lastName,
            "Jr.",
            ((user + 1) % _numUsersPerGroup) == 0,
            user);
  }

  private int getOffset() {
    // Each load host owns a contiguous block of user numbers, e.g. 333 users per host puts host 2
    // at 666.
    return _numUsersForThisInstance * getLoadHostNumber();
  }

  private void generate(GenPerfAdminData genPerf) {
    PerfDataSetDefBase dataSetDef = genPerf.getDataSetDef();
    int numUsers = dataSetDef.getTotalNumUsers();
    PLLoggerCategory.DATAGEN.info("Generating " + numUsers + " users for the dataset.");
    ProfilerFrame profilerFrame = Profiler.push(ToolsProfilerTag.GEN_USERS);
    try {
      // Clearing first keeps stored IDs and the dummy counters from an earlier run from mixing
      // with this one.
      clear();
      Bundle bundle = genPerf.newBundle(true);

      // Groups are created first so each generated user can be placed in one of them.
      List<Group> groupsToBeGivenUsers = genPerf.genPerfGroups(bundle, numUsers);
      List<User> users = generateAllUsers(numUsers, genPerf, bundle, groupsToBeGivenUsers);

      DataGenInfo dgi = new DataGenInfo(bundle);
      dgi.setAction(DataGenActionType.TC_INITIALIZE.get());
      dgi.setBuildVersion(Version.getAppVersion());
      @SuppressWarnings("unchecked")
      List<IntStringPair> detailedPairs = genPerf.getDescription();
      dgi.setDescription("Created by GenPerfData");

      dgi.setPerformDate(PLDependencies.getSystemClock().getDateTime());
      dgi.setStatus(DataGenStatusType.TC_SUCCEED.get());
      for (int ctr = 0; ctr < detailedPairs.size(); ctr++) {
        IntStringPair pair = detailedPairs.get(ctr);
        DataGenInfoDetail dgid = new DataGenInfoDetail(bundle);
        dgid.setDataGenInfo(dgi);
        dgid.setNumIndents(StaticInt.get(pair.getInt()));
        dgid.setDescription(pair.getString());
        dgid.setDisplayOrder(StaticInt.get(ctr + 1));
        dgi.addToDetails(dgid);
      }

      LocalizationTableUtil.createDummyLocalizationTableEntries(bundle);

      // storeIds runs only after the commit, so nothing is cached if the commit throws.
      bundle.commit();

      storeIds(users);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private List<User> generateAllUsers(int numUsers, GenPerfAdminData genPerf, Bundle bundle, List<Group> groupList) {
    Map<User, Group> userToGroupMap = generateUsers(numUsers, genPerf, bundle, groupList);
    generateDummyUsersAndGroups(genPerf, bundle, groupList);

    Set<User> users = userToGroupMap.keySet();

    //pass in the leaf groups so that users can be given additional leaf groups
    additionalGroupAssignment(genPerf, users, groupList);
    return new ArrayList<User> (users);
  }

  /**
   * Gives some users additional leaf groups, according to the data set's percentages.
   */
  void additionalGroupAssignment(GenPerfAdminData genPerf, Set<User> users, List<Group> groupList) {
    int[][] percentages = genPerf.getDataSetDef().getPercentageUsersAdditionalGroups();
    if (percentages.length > 0) {
      for (User user : users) {
        // The percentages add up as bands: with {{20,2},{10,3}} a draw of 0 to 19 adds 1 group, 20
        // to 29 adds 2, and anything higher adds none. The second value is the total group count,
        // so one less is added because the user already has one.
        int randomPercent = DatagenUtil.getRandomNumber(100);
        int runningCount = 0;
        for (int[] percentage : percentages) {
          runningCount += percentage[0];
          if (randomPercent < runningCount) {
            for (int j = 0; j < percentage[1] - 1; j++) {
              addAdditionalGroup(user, groupList);
            }
            break;
          }
        }
      }
    }
  }

  private void addAdditionalGroup(User user, List<Group> groupList) {
    Set allGroups = user.getAllGroups();
    int count = 0;
    Group newGroup;
    do {
      newGroup = DatagenUtil.getRandomFromList(groupList);
      count++;
    } while ((allGroups.contains(newGroup)) && (count < MAX_TRIES));

    if (count < MAX_TRIES) {
      GroupUser groupUser = new GroupUser(user.getBundle());
      groupUser.setGroup(newGroup);
      groupUser.setUser(user);
      user.addToGroupUsers(groupUser);
    }
  }

  /**
   * By default each perf group will get a random number of dummy users and groups as
   * determined by the datadef for the run
   * @param genPerf the GenPerfAdminData
   * @param bundle the bundle to add the new user and groups to
   * @param groupsList the groups that will each get a bunch of dummy groups and users
   */
  void generateDummyUsersAndGroups(GenPerfAdminData genPerf, Bundle bundle, List<Group> groupsList ) {

    //now give each group a small number of dummy users
    PerfDataSetDefBase dataDef = genPerf.getDataSetDef();

    for (Group leafGroup : groupsList) {
      // The +1 lets the configured maximum itself be drawn.
      final int perfGroupUserCount =
      DatagenUtil.getRandomNumber(dataDef.getMinDummyUsersPerPerfGroup(),
              dataDef.getMaxDummyUsersPerPerfGroup() + 1);
      _numDummyUsersGenerated = generateDummyUsers(genPerf,
            bundle,
            leafGroup,
            perfGroupUserCount,
            _numDummyUsersGenerated,
            DUMMY_USER_NAME_PART);

      //Add a few dummy groups, each with a few dummy users
      int groupsToGenerate = DatagenUtil.getRandomNumber(
            dataDef.getMinDummyGroupsPerPerfGroup(),
            dataDef.getMaxDummyGroupsPerPerfGroup() + 1);

      for (int i = 0; i < groupsToGenerate; i++) {
        Group dummyGroup = GenSimpleGroup.genSimpleGroup(bundle);
        dummyGroup.setParent(leafGroup);
        // The counter runs across the whole data set, so dummy group names never repeat within one
        // generation.
        dummyGroup.setName(DUMMY_GROUP_NAME_PREFIX + _numDummyGroupsGenerated++);
        int dummyGroupUserCount = DatagenUtil.getRandomNumber(
              dataDef.getMinDummyUsersPerDummyGroup(),
              dataDef.getMaxDummyUsersPerDummyGroup() + 1);
        _numDummyUsersGenerated = generateDummyUsers(genPerf,
              bundle,
              dummyGroup,
              dummyGroupUserCount,
              _numDummyUsersGenerated,
              DUMMY_USER_NAME_PART);
      }
    }
  }

  /**
   * Generates the specified number of dummy users, numbered on from the given counter.
   *
   * @param genPerf The GenPerfAdminData.
   * @param bundle The bundle to add the new user and groups to.
   * @param extraGroup The group that should get a bunch of extra users.
   * @param numUsers The number of users to generate.
   * @param numDummyUsersGenerated The total number of dummy users thus far generated
   *        accross the entire data set.
   * @param prefix The prefix to be used when generating the user number
   * @return the updated total number of dummy users generated
   */
  static int generateDummyUsers(GenPerfAdminData genPerf,
                                Bundle bundle,
                                Group extraGroup,
                                int numUsers,
                                int numDummyUsersGenerated,
                                String prefix) {
    for (int ctr = 0; ctr < numUsers; ctr++) {
      // Dummy users are numbered on from the count passed in, giving names such as Dummy.0,
      // Dummy.1; the new total is returned so callers can carry it on.
      int numUsersGenerated = numDummyUsersGenerated++;  //provide a unique number for
      // each user
      genPerf.genPerfUser(bundle, extraGroup,
              genPerf.getRolesForUser(), prefix + "." + numUsersGenerated);
    }
    return numDummyUsersGenerated;
  }

  Map<User, Group> generateUsers(int numUsersToGenerate,
                                 GenPerfAdminData genPerf,
                                 Bundle bundle,
                                 List<Group> groupList) {

    final int usersPerGroup = genPerf.getDataSetDef().getNumUsersPerGroup();
    // Every group gets exactly usersPerGroup users, so the total must divide evenly, e.g. 105
    // users with 10 per group is rejected.
    if ((numUsersToGenerate % usersPerGroup) != 0) {
      throw new IllegalArgumentException("Number of users (" + numUsersToGenerate
                                    + ") is not multiple of number of users per group ("
                                    + usersPerGroup + ")");
    }

    Map<User, Group> userToGroupMap = new LinkedHashMap<User, Group>();

    int numUsersGenerated = 0;

    for (Group leafGroup : groupList) {
      for (int i = 0; i < usersPerGroup; i++) {
        User user = genPerf.genPerfUser(bundle,
                                    leafGroup,
                                    genPerf.getRolesForUser(),
                                    Integer.toString(numUsersGenerated++));
        // Each user in turn is made supervisor, so the last user of each group stays supervisor,
        // which matches the supervisor rule in getUser.
        leafGroup.setSupervisor(user);
        userToGroupMap.put(user, leafGroup);
      }
    }

    // This holds only when the group list has exactly numUsersToGenerate / usersPerGroup groups,
    // and is checked only with assertions enabled.
    assert numUsersToGenerate == numUsersGenerated;
    return userToGroupMap;
  }

  public static void commitAsRandomUser(final Bundle bundle){
    ServiceToken token = PLDependencies.getCommonDependencies().getServiceToken();
    ProfilerFrame profilerFrame = Profiler.push(ToolsProfilerTag.COMMIT_PERF_BUNDLE);
    try{
      PermCheck.set();
      // The commit runs under a service token for a random perf user; the old token is restored in
      // finally even if the commit throws.
      PLDependencies.getCommonDependencies().setServiceToken(new ServiceToken(){
        private User _user;
         {
           // The repository must already hold users, or there is no random user to take the ID
           // from.
           final Key id = PerfUserRepository.getInstance().getRandomUser().getID();
           _user = PerfUserRepository.getInstance().getUser(id);
           setUserID(id);
         }
        public User getUser(){
          return _user;
        }
      });
      bundle.commit();
    }finally{
      PLDependencies.getCommonDependencies().setServiceToken(token);
      PermCheck.clear();
      Profiler.pop(profilerFrame);
    }
  }

  public void loadPerfUserRepository(){
    Query<User> perfUsersQuery = new QueryImpl(User.TYPE.get());
    Restriction restriction = perfUsersQuery.getPrimaryTableObject().getRestriction();
    final boolean matchCase = true;
    final boolean negated = false;
    // Only users whose public ID starts with "cc:", ignoring case, are loaded.
    restriction.compareStartsWith(User.PUBLICID_DYNPROP.get(User.TYPE.get()), "cc:", !matchCase, negated);
    //exclude dummy users
    Query<KeyableBean> dummyUsersQuery = new QueryImpl(Credential.TYPE.get());
    dummyUsersQuery.getPrimaryTableObject().getRestriction().compareContains(Credential.USERNAME_PROP.get(),
        PerfUserRepository.DUMMY_USER_NAME_PART, !matchCase, negated);
    // Users whose credential user name contains "Dummy", ignoring case, are left out so that only
    // numbered perf users are cached.
    restriction.joinQueryAsNotExistsSubselect(User.CREDENTIAL_PROP.get(), dummyUsersQuery);

    List <User> perfUsersList = Lists.newArrayList(perfUsersQuery.getProcessor().iterator());
    storeIds(perfUsersList);
  }

  /**
   * For each primary (non leaf) group this object will keep track of the range of user numbers
   * that are on that group.  This assumes that the user hierarchy will be set up consistently
   * with one replication after the next with no special users and leaf groups all having the
   * highest user numbers and parent groups having all the lower user numbers.  Furthermore this
   * assumes that all parent groups will have the same number of users.
   */
  private class UserNumberRangeList {

    private List<IntRange> _parentUsersRangesList;

    public UserNumberRangeList(int size){
      _parentUsersRangesList = new ArrayList<IntRange>(size);
    }

    @Override
    public String toString(){
      StringBuilder sb = new StringBuilder(500);
      sb.append("Parent groups' user numbers range list...\n");
      int rangeNum = 0;
      for (IntRange intRange: _parentUsersRangesList){
        sb.append("Parent group UserNumberRange ").append(rangeNum++)
                .append(" - min: ").append(intRange.getMinimumInteger())
                .append("; max: ").append(intRange.getMaximumInteger()).append("\n");
      }
      return sb.toString();
    }

    public void addParentUserRange(int rangeStart, int rangeEnd) {
      _parentUsersRangesList.add(new IntRange(rangeStart, rangeEnd));
    }

    public boolean isUserInParentGroup( int userNumber) {
      for (IntRange userNumberRange : _parentUsersRangesList) {
        if (userNumberRange.containsInteger(userNumber)) {
          return true;
        }
      }

      return false;
    }

    public int getReplicationNumberForUser(int userNumber){
      // Replications have equal user counts, so e.g. user 250 with 100 users per replication is in
      // replication 2.
      return (userNumber / _numUsersPerReplication);
    }

    public int getParentGroupNumWithinReplication(int userNumber) {
      int replicationNumber = getReplicationNumberForUser(userNumber);

      int minParentGroupUserNumberForReplication =
                _parentUsersRangesList.get(replicationNumber).getMinimumInteger();
      // Counted from 1, e.g. users 0 to 9 of a replication whose range starts at 0 are in relative
      // parent group 1 with 10 users per group.
      return (((userNumber - minParentGroupUserNumberForReplication) / _numUsersPerGroup) + 1);
    }

    /**
     * When determining the 'relative group' here we mean relative to the replication and
     * where the leaf groups are in the generation order.
     */
    public int getLeafGroupNumWithinReplication(int userNumber) {
      int minLeafGroupUserNumberForReplication;
      int replicationNumber = getReplicationNumberForUser(userNumber);
      if (_parentGroupsWithUsersPerReplication == 0) {
        // Without parent users each replication is all leaf groups, e.g. replication 2 with 7 leaf
        // groups of 10 users starts at user 140.
        minLeafGroupUserNumberForReplication = (replicationNumber * _leafGroupsPerReplication * _numUsersPerGroup);
      } else {
        if (_parentUsersRangesList.size() > replicationNumber) {
            // Leaf users start just after the replication's parent range, e.g. range 100..129
            // gives first leaf user 130.
            minLeafGroupUserNumberForReplication = _parentUsersRangesList.get(replicationNumber).getMaximumInteger() + 1;
        } else {
          StringBuilder sb = new StringBuilder(200);
          sb.append("Replication number ").append(replicationNumber)
                  .append(" is larger than the number of replications expected for the ParentUsersRangeList.  ")
                  .append("This is for PerfUser.").append(userNumber)
                  .append(" for load host ").append(getLoadHostNumber())
                  .append(" with loadhost offset ").append(getOffset())
                  .append(" for thread ").append(Thread.currentThread().getName());
          PerfActionLoggers.REPOSITORY.error(sb.toString());
          throw new IllegalStateException(sb.toString());
        }
      }

      // Counted from 0, e.g. user 135 with first leaf user 130 and 10 users per group is in leaf
      // group 0.
      return (((userNumber - minLeafGroupUserNumberForReplication) / _numUsersPerGroup));
    }

  }

}
