/*
 * Supplies the default root group, the default security zone and roles by name, loaded lazily from
 * the platform's default data files. Each getter first calls importDefaultDataFiles. The files are
 * imported only once, into a cached bundle; on the first call after construction or clear(), the
 * cache is copied into a fresh bundle, the named beans are picked out of it, and that bundle is
 * committed. clear() resets the looked-up results but keeps the cache, so the files are not read
 * again.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.CsvToXmlException;
import com.elnovio.pl.system.exim.BundlePublicIdFinder;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.DefaultDataFile;

import entity.Group;
import entity.KeyableBean;
import entity.Role;
import entity.SecurityZone;

import gw.pl.persistence.core.Bundle;
import gw.pl.util.Assert;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The class allows to get Elnovio default data entities by importing the default data files.
 */
class MetadataDefaultData extends DefaultData {
  /**
   * Map with roles that come with base configuration. Maps role name to the role
   */
  private Map _rolesByName = new HashMap();
  /**
   * These fields are filled only by importDefaultDataFiles; they stay null until then, or if no
   * bean with the expected name is found.
   */
  private SecurityZone _defaultZone = null;
  private Group _defaultRootGroup = null;
  private boolean _defaultDataImported = false;
  
  @Override
  public Group getDefaultRootGroup() {
    importDefaultDataFiles();
    return _defaultRootGroup;
  }
  
  @Override
  public SecurityZone getDefaultSecurityZone() {
    importDefaultDataFiles();
    return _defaultZone;
  }
  
  @Override
  public Role getRoleByName(String name) {
    importDefaultDataFiles();
    
    // Returns null for a name that is not among the imported roles.
    return (Role) _rolesByName.get(name);
  }
  
  @Override
  public void clear() {
    _rolesByName = new HashMap();
    _defaultZone = null;
    _defaultRootGroup = null;
    _defaultDataImported = false;
  }
  
  //
  // * Import of default data files.
  //
  //-----------------------------------------------------------------------------------------------------------------------------------

  private EntityBundleImpl _defaultDataBundleCache = null;
  
  private void importDefaultDataFiles() {
    if (_defaultDataImported) {
      return;
    }
    
    if (_defaultDataBundleCache == null) {
      _defaultDataBundleCache = new EntityBundleImpl();
      // The finder looks up public IDs among the beans inserted into the cache bundle so far, so
      // references can resolve to rows imported from earlier files.
      PublicIdFinder finder = new BundlePublicIdFinder(_defaultDataBundleCache) {
        protected Collection getBeansFromBundle() {
          return getBundle().getInsertedBeans();
        }
      };

      // The system tables file is imported first, then the remaining system files in the order the
      // factory returns them.
      importDataFile(PLDependencies.getDefaultDataFactory().getSystemTablesFile(), finder);
      DefaultDataFile[] defaultDataFiles = PLDependencies.getDefaultDataFactory().getSystemFilesExcludingSystemTables();
      for (DefaultDataFile defaultDataFile : defaultDataFiles) {
        importDataFile(defaultDataFile, finder);
      }
    }
    
    // The flag is set before the copy and the scan, so if anything below throws, later calls still
    // return early without retrying.
    _defaultDataImported = true;
    Bundle b = new EntityBundleImpl();
    // Copying leaves the cache untouched, so each import after a clear() works on fresh beans.
    InternalMethods.asBundleInternal(b).copy(_defaultDataBundleCache);
  
    for (Iterator iterator = b.getInsertedBeans().iterator(); iterator.hasNext();) {
      KeyableBean bean = (KeyableBean) iterator.next();
      if (bean instanceof Group) {
        Group group = (Group)bean;
        // Names are matched exactly; when several roles share a name, the last one iterated
        // replaces the earlier ones in the map.
        if (group.getName().equals("Default Root Group") ) {
          _defaultRootGroup = group;
        }
      }
      else if (bean instanceof SecurityZone) {
        SecurityZone zone = (SecurityZone)bean;
        if (zone.getName().equals("Default Security Zone")) {
          _defaultZone = zone;
        }
      }
      else if (bean instanceof Role) {
        Role role = (Role)bean;
        _rolesByName.put(role.getName(), role);
      }
    }
    b.commit();
  }

  /**
   * An import with errors, an IOException and a CSV conversion failure are each reported through
   * Assert.check with the file in the message.
   */
  private void importDataFile(DefaultDataFile defaultDataFile, PublicIdFinder finder) {
    try {
      DefaultDataFile.ImportResults importResults = defaultDataFile.importFile(null, _defaultDataBundleCache, finder);
      if (importResults.hasErrors()) {
        Assert.check("Unable to load: " + defaultDataFile);
      }
    }
    catch (IOException e) {
      Assert.check("Unable to load: " + defaultDataFile);
    }
    catch (CsvToXmlException e) {
      Assert.check("Failed to convert the contents of the CSV file into xml: " + defaultDataFile);
    }
  }

}
