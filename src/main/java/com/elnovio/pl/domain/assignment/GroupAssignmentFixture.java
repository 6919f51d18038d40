/*
 * Fixture for group assignment-state persistence tests: each public test creates a fresh group
 * with five generated users, passes it to a private body, and then deletes the group and the rows
 * tied to it. One body checks getGroupsMatchingState on the test group alone and then together
 * with its root group, both with and without a group-type filter. The other body changes the
 * group's membership in one transaction. In a second transaction it syncs the assignment state and
 * checks that the state's user rows match the group's users exactly.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.activity.impl.ActivityInternalMethods;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.testharness.DatabaseTransactionUtil;
import com.elnovio.testharness.datagen.GenSimpleGroup;
import com.elnovio.testharness.datagen.GenSimpleUser;

import entity.AssignableQueue;
import entity.Group;
import entity.GroupAssignmentState;
import entity.GroupUser;
import entity.GroupUserAssignmentState;
import entity.User;

import gw.api.database.Relop;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Assert;

import typekey.GroupType;

public class GroupAssignmentFixture {

  /**
   * One persistence instance is reused by both bodies and by their nested transactions.
   */
  private GroupAssignmentStatePersistenceStandardImpl _persistence = new GroupAssignmentStatePersistenceStandardImpl();

  public void testGetGroupsMatchingStateOnTestGroup() {
    testWithNewGroup( this::getGroupsMatchingStateOnTestGroup );
  }

  public void testPrepareAndSynchStateAddsProperRowsForNewUsersAndDeletsRowsForOldUsers() {
    testWithNewGroup( this::prepareAndSynchStateAddsProperRowsForNewUsersAndDeletsRowsForOldUsers );
  }

  private void getGroupsMatchingStateOnTestGroup( Group testGroup ) {
    List<Key> keys;
    List<Key> groupIds = new ArrayList<Key>();

    // At first only the test group's own ID is in the list, so each unfiltered query should return
    // exactly that key.
    groupIds.add( testGroup.getID() );
    // no limit except the one specified in the group id list
    keys = _persistence.getGroupsMatchingState( groupIds, null, true );
    Assert.assertEquals( "incorrect size of keys returned by getGroupsMatchingState for ({_group.id}, null, true)", 1, keys.size() );
    Assert.assertEquals( "incorrect key returned by getGroupsMatchingState for ({_group.id}, null, true)", testGroup.getID(), keys.get( 0 ) );
    // The same single key is expected whether the boolean flag is true or false.
    keys = _persistence.getGroupsMatchingState( groupIds, null, false );
    Assert.assertEquals( "incorrect size of keys returned by getGroupsMatchingState for ({_group.id}, null, false)", 1, keys.size() );
    Assert.assertEquals( "incorrect key returned by getGroupsMatchingState for ({_group.id}, null, false)", testGroup.getID(), keys.get( 0 ) );
    // this should return nothing
    keys = _persistence.getGroupsMatchingState( groupIds, GroupType.getTypeKey( "autocomplex" ), true );
    Assert.assertEquals( "incorrect size of keys returned by getGroupsMatchingState for ({_group.id}, autocomplex, true)", 0, keys.size() );
    
    // With the root group added, two keys are expected; they are compared as sets because order is
    // not asserted.
    groupIds.add( testGroup.getRootGroupId() );
    Set<Key> groupSet = new HashSet<Key>( groupIds );
    // no limit
    keys = _persistence.getGroupsMatchingState( groupIds, null, true );
    Assert.assertEquals( "incorrect size of keys returned by getGroupsMatchingState for ({_group.id, rootgroup.id}, null, true)", 2, keys.size() );
    Set<Key> resultSet = new HashSet<Key>( keys );
    Assert.assertTrue( "incorrect key returned by getGroupsMatchingState for ({_group.id, rootgroup.id}, null, true)", resultSet.equals( groupSet ) );
    keys = _persistence.getGroupsMatchingState( groupIds, null, false );
    Assert.assertEquals( "incorrect size of keys returned by getGroupsMatchingState for ({_group.id, rootgroup.id}, null, false)", 2, keys.size() );
    resultSet = new HashSet<Key>( keys );
    Assert.assertTrue( "incorrect key returned by getGroupsMatchingState for ({_group.id, rootgroup.id}, null, false)", resultSet.equals( groupSet ) );
    // this should return nothing
    keys = _persistence.getGroupsMatchingState( groupIds, GroupType.getTypeKey( "general" ), true );
    Assert.assertEquals( "incorrect size of keys returned by getGroupsMatchingState for ({_group.id, rootgroup.id}, general, true)", 0, keys.size() );
    // this should also return nothing
    keys = _persistence.getGroupsMatchingState( groupIds, GroupType.getTypeKey( "autocomplex" ), true );
    Assert.assertEquals( "incorrect size of keys returned by getGroupsMatchingState for ({_group.id, rootgroup.id}, autocomplex, true)", 0, keys.size() );
  }

  /**
   * Membership starts at five users; removing one and adding two leaves six, and the second
   * transaction expects the synced state to mirror those six.
   */
  private void prepareAndSynchStateAddsProperRowsForNewUsersAndDeletsRowsForOldUsers( final Group testGroup ){
    try {
      // remove one existing user and add two new users
      DatabaseTransactionUtil.executeInTx( new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          Bundle sessionBundle = ServerDependencies.getTransactionManager().getSession().getBundle();
          // Reloads the group by ID into the transaction's session bundle, so changes are made
          // there rather than on the test's committed copy.
          Group group = (Group) sessionBundle.add( sessionBundle.loadBean( testGroup.getID() ) );
          // Drops whichever user is listed first.
          group.removeFromUsers( group.getUsers()[0] );

          User newUser = GenSimpleUser.genSimpleUser(sessionBundle);
          // Each new GroupUser is a member but not a manager, and its optional text fields, load
          // factor and load factor type are set to null.
          GroupUser gu = (GroupUser) group.getBundle().newBeanInstance( GroupUser.TYPE.get() );
          gu.setGroup( group );
          gu.setMember( Boolean.TRUE );
          gu.setManager( Boolean.FALSE );
          gu.setTextField1( null );
          gu.setTextField2( null );
          gu.setTextField3( null );
          gu.setLoadFactor( null );
          gu.setUser( newUser );
          gu.setLoadFactorType( null );
          group.addToUsers( gu );

          newUser = GenSimpleUser.genSimpleUser(sessionBundle);
          GroupUser gu1 = (GroupUser) group.getBundle().newBeanInstance( GroupUser.TYPE.get() );
          gu1.setGroup( group );
          gu1.setMember( Boolean.TRUE );
          gu1.setManager( Boolean.FALSE );
          gu1.setTextField1( null );
          gu1.setTextField2( null );
          gu1.setTextField3( null );
          gu1.setLoadFactor( null );
          gu1.setUser( newUser );
          gu1.setLoadFactorType( null );
          group.addToUsers( gu1 );
        }
      } );
  
      // A separate transaction reads the membership left by the first one before syncing state.
      DatabaseTransactionUtil.executeInTx( new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          Bundle sessionBundle = ServerDependencies.getTransactionManager().getSession().getBundle();
          Group group = (Group) sessionBundle.add( sessionBundle.loadBean( testGroup.getID() ) );
  
          // Fetches the stored state, then prepares and syncs it for the group with the activity
          // assignment type; the returned helper carries the resulting state.
          GroupAssignmentState assignmentState2 = _persistence.getGroupAssignmentState( group.getID(), false );
          RoundRobinUserState helper = _persistence.prepareAndSynchAssignmentState( assignmentState2, group, ActivityInternalMethods.ASSIGNMENT_TYPE, false );
          GroupAssignmentState state = helper.getState();
          checkStateForUsers( state, group.getUsers() );

        }
      } );

    } catch ( Exception e ) {
      // Checked exceptions from the transactions are rethrown unchecked, because the Consumer that
      // calls this body cannot throw them.
      throw new RuntimeException( e );
    }
  }

  private void testWithNewGroup( Consumer<Group> test ) { 
    Group group = createGroup();
    test.accept( group );
    dropGroup( group );
  }
  
  /**
   * All five users are generated with the group into one bundle and committed together in a single
   * commit.
   */
  private Group createGroup() {
    System.out.println( "--> creating group" );
    Bundle bundle = new EntityBundleImpl();
    Group group = GenSimpleGroup.genSimpleGroup( bundle );
    GenSimpleUser.genSimpleUser( group, bundle );
    GenSimpleUser.genSimpleUser( group, bundle );
    GenSimpleUser.genSimpleUser( group, bundle );
    GenSimpleUser.genSimpleUser( group, bundle );
    GenSimpleUser.genSimpleUser( group, bundle );
    bundle.commit();
    return group;
  }
  
  private void dropGroup( Group testGroup ) {
    System.out.println( "--> removing GroupUsers" );
    // User-state rows are deleted before their GroupUser rows, and all group-level rows before the
    // group itself.
    // Refreshed so the loop sees users added or removed by other transactions during the test.
    testGroup.refresh();
    // For each member, the user's assignment-state rows are deleted by user, and then the
    // GroupUser row is deleted by ID.
    for( GroupUser groupUser : testGroup.getUsers() ) {
      DeleteBuilder rmGroupUserAssignment = new DeleteBuilder( GroupUserAssignmentState.TYPE.get() );
      rmGroupUserAssignment.getQuery().compare( GroupUserAssignmentState.USER_PROP.get(), Relop.Equals, groupUser.getUser() );
      rmGroupUserAssignment.execute();
  
      DeleteBuilder rmGroupUser = new DeleteBuilder( GroupUser.TYPE.get() );
      rmGroupUser.getQuery().compare( GroupUser.ID_PROP.get(), Relop.Equals, groupUser.getID() );
      rmGroupUser.execute();
    }
  
    // Next come the assignment-state rows and the assignable queues that point at the group.
    DeleteBuilder rmGroupAssignment = new DeleteBuilder( GroupAssignmentState.TYPE.get() );
    rmGroupAssignment.getQuery().compare( GroupAssignmentState.GROUP_PROP.get(), Relop.Equals, testGroup.getID() );
    rmGroupAssignment.execute();
  
    DeleteBuilder rmAssignQueue = new DeleteBuilder( AssignableQueue.TYPE.get() );
    rmAssignQueue.getQuery().compare( AssignableQueue.GROUP_PROP.get(), Relop.Equals, testGroup.getID() );
    rmAssignQueue.execute();
  
    System.out.println( "--> retiring the group" );
    // Refreshed again after the row deletes above, before the group is retired in a new bundle
    // with its own commit.
    testGroup.refresh();
    Bundle bundle = new EntityBundleImpl();
    bundle.delete( testGroup );
    bundle.commit();
    
    System.out.println( "--> deleting the group" );
    DeleteBuilder rmGroup = new DeleteBuilder( Group.TYPE.get() );
    // withFindRetired lets the query match the group that was just retired so its row is removed,
    // and withLogSQL logs the statement.
    rmGroup.withLogSQL( true ).getQuery().withFindRetired( true ).compare( Group.ID_PROP.get(), Relop.Equals, testGroup.getID() );
    rmGroup.execute();
  }

  /**
   * Fails unless the state holds one row per group user and the set of state user IDs equals the
   * set of group user IDs.
   */
  private void checkStateForUsers( GroupAssignmentState state, GroupUser[] users ) {
    final GroupUserAssignmentState[] userState = state.getUsers();
    Assert.assertEquals( users.length, userState.length );
    Set<Key> stateSet = new HashSet<Key>();
    for( GroupUserAssignmentState anUserState : userState ) {
      stateSet.add( InternalMethods.asGroupUserAssignmentStateInternal( anUserState ).getUserID() );
    }
    for( GroupUser user : users ) {
      // remove returns false for an ID not in the state set, so a missing user fails here. For
      // example, with six users and six rows where one user appears twice, the duplicate collapses
      // in the set and the user left without a row fails this check.
      Assert.assertTrue( stateSet.remove( InternalMethods.asGroupUserInternal( user ).getUserID() ) );
    }
    // Any state ID left over belongs to no group user.
    Assert.assertEquals( 0, stateSet.size() );
  }

}
