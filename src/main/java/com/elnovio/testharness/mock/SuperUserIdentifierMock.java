package com.elnovio.testharness.mock;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.SuperUserIdentifier;

import entity.User;

import gw.pl.persistence.core.Key;

/**
 * Only the user whose ID equals the configured key counts as super user, and there is none until
 * setSuperUserId is called.
 */
public class SuperUserIdentifierMock
  implements SuperUserIdentifier
{
  private Key _superUserId;
  
  public static void init()
  { 
    PLDependencies.setSuperUserIdentifier(new SuperUserIdentifierMock());
  }

  public boolean isSuperUser(User user)
  {
    // With no key set, this is false for every user with a non-null ID.
    return user.getID().equals( _superUserId );
  }

  public void setSuperUserId(Key superUserId)
  {
    _superUserId = superUserId;
  }   

  @Override
  public Key getSystemServicesUserId() {
    return null;
  }
}
