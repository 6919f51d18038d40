/*
 * Looks up three kinds of standing records (the default security zone, the default root group, and
 * roles by name) by querying each entity's name column. The matching keys are cached in static
 * fields shared by every instance, so later calls skip the query and only load the bean by key.
 * Each lookup must find exactly one matching row before its first key is cached. Beans are read
 * from the open session's bundle when a session exists, otherwise inside a new transaction.
 * clear() drops the cached keys so the next call queries again.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import entity.Group;
import entity.KeyableBean;
import entity.Role;
import entity.SecurityZone;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DatabaseDefaultData extends DefaultData
{
  // Following is used to store role Ids by their names
  private static Map _rolesIdByName = new HashMap();

  // Following are used to store default zone ids
  private static Key _defaultZoneId = null;

  private static Key _defaultRootGroupId = null;

  public Group getDefaultRootGroup()
  {
    this.loadDefaultRootGroupId();
    return (Group) loadBean( _defaultRootGroupId );
  }


  public SecurityZone getDefaultSecurityZone()
  {
    this.loadDefaultSecurityZoneId();
    return (SecurityZone) loadBean( _defaultZoneId );
  }

  public Role getRoleByName( String name )
  {
    this.loadRoleIdByName( name );
    // loadRoleIdByName has just cached the key for this name; without that call the map lookup
    // would give null.
    Key roleId = (Key) _rolesIdByName.get( name );
    return (Role) loadBean( roleId );
  }

  public void clear()
  {
    // Replacing the static map resets the role cache for all instances, not just this one.
    _rolesIdByName = new HashMap();
    _defaultZoneId = null;
    _defaultRootGroupId = null;
  }

  boolean inTx()
  {
    return ServerDependencies.getTransactionManager().isSessionOpen();
  }

  boolean inClient()
  {
    return false;
  }

  KeyableBean loadBean( Key id )
  {
    KeyableBean bean = null;
    // The session check comes first, so an open session is always used before any other path.
    if( inTx() )
    {
      bean = this.loadBeanInServer( id );
    }
    else if( inClient() )
    {
      bean = this.loadBeanInClient( id );
    }
    else
    {
      bean = this.loadBeanInServer( id );
    }
    return bean;
  }

  KeyList loadIdsByColumn( IEntityType beanClass, IEntityPropertyInfo colName, String value )
  {
    Query query = new QueryImpl( beanClass );
    query.getPrimaryTableObject().getRestriction().compareEquals( colName, value, true );
    IQueryBeanResult queryProcessor = query.getProcessor();
    // All matching keys are collected so callers can check the match count before taking the first
    // one.
    return new KeyList( beanClass, IteratorUtils.toList( queryProcessor.keyIterator() ) );
  }

  private void loadDefaultSecurityZoneId()
  {
    if( _defaultZoneId == null )
    {
      KeyList keyList = loadIdsByColumn( SecurityZone.TYPE.get(), SecurityZone.NAME_PROP.get(), "Default Security Zone" );
      // Assert.check is given null when the count is valid and a message otherwise. With zero
      // matches it fails before getKey(0) is reached.
      Assert.check( keyList.size() > 0 ? null : "No default security zone exists!" );
      Assert.check( keyList.size() == 1 ? null : "More than one default security zone exists!" );
      _defaultZoneId = keyList.getKey( 0 );
    }
  }

  private void loadDefaultRootGroupId()
  {
    if( _defaultRootGroupId == null )
    {
      KeyList keyList = loadIdsByColumn( Group.TYPE.get(), Group.NAME_PROP.get(), "Default Root Group" );
      Assert.check( keyList.size() > 0 ? null : "No default root group exists! Your might have imported sample data which override it" );
      Assert.check( keyList.size() == 1 ? null : "More than one default root group exists!" );
      _defaultRootGroupId = keyList.getKey( 0 );
    }
  }

  private void loadRoleIdByName( String name )
  {
    // Only successful single matches are stored, so a name that failed before is queried again on
    // every call.
    if( _rolesIdByName.get( name ) == null )
    {
      KeyList keyList = loadIdsByColumn( Role.TYPE.get(), Role.NAME_PROP.get(), name );
      Assert.check( keyList.size() > 0 ? null : "No role with name '" + name + "' exists!" );
      Assert.check( keyList.size() == 1 ? null : "More than one role with name '" + name + "' exists!" );
      _rolesIdByName.put( name, keyList.getKey( 0 ) );
    }
  }

  private KeyableBean loadBeanInServer( final Key id )
  {
    KeyableBean bean = null;
    if( inTx() )
    {
      bean = ServerDependencies.getTransactionManager().getSession().getBundle().loadBean( id );
    }
    else
    {
      // The anonymous transaction body can only capture final locals, so a one-element array
      // carries the loaded bean back out.
      final KeyableBean[] holder = new KeyableBean[1];
      try
      {
        ServerDependencies.getTransactionManager().execute( new ActiveUserTransaction()
        {
          public void run() throws Exception
          {
            holder[0] = ServerDependencies.getTransactionManager().getSession().getBundle().loadBean( id );
          }
        } );
      }
      catch( TransactionException e )
      {
        bean = null;
      }
      // Runs after the catch as well, so a failed transaction yields whatever holder[0] holds,
      // which is null if the load never ran.
      bean = holder[0];
    }
    return bean;
  }

  private KeyableBean loadBeanInClient( Key id )
  {
    KeyList keyList = new KeyList( id.getType() );
    keyList.add( id );
    List beans = PLDependencies.getCommonDependencies().getEntitySource().loadBeans( keyList );
    // The key list holds exactly one key, so the first returned element is the requested bean.
    return (KeyableBean) beans.get( 0 );
  }
}
