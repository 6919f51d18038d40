/*
 * Test double for UserFinder in which nearly every lookup returns null or an empty User-typed
 * query result. Three queries can be fed rows: a test calls setVacationingUsers,
 * setUnassignedUsers or setVisibleByCriteriaUsers, and the matching find method then wraps that
 * list in a ListQueryProcessor. getUserByContact reads the static _findUserByName, which is shared
 * by every instance. Call init to register the instance with PLDependencies before the code under
 * test looks up its user finder.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Contact;
import entity.User;
import entity.UserContact;
import entity.UserSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.SystemPermissionType;

public class UserFinderMock implements UserFinder {

  /**
   * Public and static, so it is shared by all instances and tests; only getUserByContact reads it,
   * and it stays set until a test clears it.
   */
  public static User _findUserByName;
  /**
   * The three lists start as null, which makes their find methods return an empty result until a
   * setter is called.
   */
  private List _vacationingUsers;
  private List _unassignedUsers;
  private List _visibleByCriteriaUsers;

  public static UserFinderMock init() {
    return init(new UserFinderMock());
  }

  public static UserFinderMock init(UserFinderMock mock) {
    PLDependencies.setUserFinder(mock);
    return mock;
  }

  @Override
  public Key findSystemUser() {
    return null;
  }
  
  public  Key findDefaultOwner() {
	  return null;
  }

  public Key findIDByCredentialName(String credentialName) {
    return null;
  }

  @Override
  public User findByCredentialName(String credentialName) {
    return null;
  }
  
  public IQueryBeanResult<User> findVisibleByCriteria(UserSearchCriteria criteria) {
	  // A null list and an empty list both yield no rows, but only a list that has been set is
	  // wrapped; the criteria argument is never consulted, so every row in the list is returned.
	  if (_visibleByCriteriaUsers == null) {
	      return new EmptyQueryProcessor(User.TYPE.get());
	    }
	  else {
		  return new ListQueryProcessor(_visibleByCriteriaUsers, User.TYPE.get());
	  }
  }

  public User findByPublicID(String PublicID) {
    return null;
  }

  public IQueryBeanResult<User> findAllUsers() {
    return new EmptyQueryProcessor(User.TYPE.get());
  }

  public IQueryBeanResult<User> findUnassignedUsers() {
    if (_unassignedUsers == null) {
      return new EmptyQueryProcessor(User.TYPE.get());
    }
    else {
      return new ListQueryProcessor(_unassignedUsers, User.TYPE.get());
    }
  }

  @Override
  public IQueryBeanResult<User> findUsersSharingGroupsWithUser(Key currentUserKey) {
    return new EmptyQueryProcessor(User.TYPE.get());
  }

	public IQueryBeanResult<User> findUsersIsBackupUserFor(Key forUserId) {
	    return new EmptyQueryProcessor(User.TYPE.get());
	}
	
  /**
   * forUserID is ignored, so every user gets the same configured list back.
   */
  public IQueryBeanResult<User> findVacationingUsers(Key forUserID) {
    if (_vacationingUsers == null) {
      return new EmptyQueryProcessor(User.TYPE.get());
    }
    else {
      return new ListQueryProcessor(_vacationingUsers, User.TYPE.get());
    }
  }

  public IQueryBeanResult<User> findByExternalUserIgnoreRetired(boolean externalsOnly) {
	  return new EmptyQueryProcessor(User.TYPE.get());
  }

public IQueryBeanResult<User> findByUserID(Key UserID) {
	 return new EmptyQueryProcessor(User.TYPE.get());
}

public IQueryBeanResult<User> findByAttributeId(Key attrID) {
	  return new EmptyQueryProcessor(User.TYPE.get());

}

public IQueryBeanResult<User> findByUserAttributeCriteriaList(List criteria, Key groupKey) {
  return new EmptyQueryProcessor(User.TYPE.get());

}

public IQueryBeanResult<User> findByUserAttributeCriteriaList(List criteria, Key[] groupKeys) {
  return new EmptyQueryProcessor(User.TYPE.get());
}

  public User getUserByContact(UserContact contact) {
    // Matches only when the contact equals the static user's contact; for example, with
    // _findUserByName set to a user whose contact is C, passing C returns that user and any other
    // contact returns null. When the static user is set, contact must be non-null because equals
    // is called on it.
    return _findUserByName!=null && contact.equals(_findUserByName.getContact()) ? _findUserByName : null;
  }
  
  /**
   * The setters keep the caller's list reference; this class makes no copy of it.
   */
  public void setVacationingUsers(List userList) {
    _vacationingUsers = userList;
  }

  public void setUnassignedUsers(List userList) {
    _unassignedUsers = userList;
  }

  public void setVisibleByCriteriaUsers(List visibleByCriteriaUsers) {
    _visibleByCriteriaUsers = visibleByCriteriaUsers;
  }

public IQueryBeanResult<User> findByOrganizationId(Key organizaitonId){
	return new EmptyQueryProcessor(User.TYPE.get());
}

  /**
   * Both proximity overloads return an empty result built with the Contact entity type, not User.
   */
  public IQueryBeanResult findByProximity(UserSearchCriteria UserSearchCriteria) {
	  return new EmptyQueryProcessor(Contact.TYPE.get());
  }
public IQueryBeanResult findByProximity(UserSearchCriteria UserSearchCriteria, Key [] groupExceptions) {
	return new EmptyQueryProcessor(Contact.TYPE.get());
}

/**
 * Returns null rather than an empty result, so a caller must check for null before iterating.
 */
public IQueryBeanResult<User> findAssignmentCandidateUsersByProximity(UserSearchCriteria userSearchCriteriaBase, Key[] keys, SystemPermissionType[] systemPermissionTypes) {
return null;
}
}
