package com.elnovio.pl.performance;

import com.elnovio.commons.performance.gmeter.IPerfRepositorySet;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.performance.bcp.NullBCPReplicateCallback;
import com.elnovio.pl.performance.bcp.NullOldObjectReplicator;
import com.elnovio.pl.performance.bcp.OldObjectReplicator;
import com.elnovio.pl.system.performance.api.IPerfDatagen;
import com.elnovio.pl.system.server.Version;
import com.elnovio.testharness.IBCPReplicateCallback;
import com.elnovio.testharness.IGenPerfDataTest;

import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ExceptionUtil;

import java.util.Properties;

/**
 * Class that will locate the appropriate subclass of PerfResourceFactory to create the PerfRepositories and other
 * performance testing related resources (BCPInfo, etc.) based on the appCode.
 * <p>
 * The static method createPerfResourceFactory will return the PerfResourceFactory for the current appCode.  This object
 * will then be used to create an IPerfRepositorySet, which must be initialized, via a call to
 * {@link IPerfRepositorySet#initializePerfRepositories()}.
 * <p>
 * A given PerfResourceFactory needs to know how to initialize the PerfRepositories that are registered to be used
 * in the rest of the test run.
 */

public abstract class PerfResourceFactory {

  private IType _perfRepositoriesClass;

  /**
   * Static method to find the correct version of PerfResourceFactory to load based on the current appCode
   *
   * @return Instance of PerfResourceFactory that will be able to initialize the appropriate repository set
   */
  public static PerfResourceFactory createPerfResourceFactory() {
    return createPerfResourceFactory(Version.getAppCode());
  }

  public static PerfResourceFactory createPerfResourceFactory(String productCode) {
    // The class name is built from the app code, for example "cc" gives
    // com.elnovio.cc.performance.CCPerfResourceFactory; lower case for the package, upper case
    // for the prefix.
    String objectPath = "com.elnovio." + productCode.toLowerCase() + ".performance." + productCode.toUpperCase() + "PerfResourceFactory";
    return (PerfResourceFactory) ReflectUtil.construct(objectPath);
  }

  public void setPerfRepositoryStaticProperty(String memberName, Object value) {
    // Walks up the supertypes and stops at the first class that accepts the static property; if
    // none does, the value is silently dropped.
    for (IType gosuClass = getPerfRepositoriesClass(); gosuClass != null; gosuClass = gosuClass.getSupertype()) {
      if (setStaticProperty(gosuClass, memberName, value)) {
        break;
      }
    }
  }

  protected IType getPerfRepositoriesClass() {
    // The type is looked up once and cached; this is not synchronized, so concurrent first calls
    // may each do the lookup.
    if (_perfRepositoriesClass == null) {
      _perfRepositoriesClass = TypeSystem.getByFullName(getPerfRepositoriesPath());
    }
    return _perfRepositoriesClass;
  }

  /**
   * Any failure, including a missing member, is reported as false so the caller can try the
   * supertype.
   */
  private static boolean setStaticProperty(IType gosuClass, String memberName, Object value) {
    try {
      ReflectUtil.setStaticProperty(gosuClass, memberName, value);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  public IBCPInfo createBCPInfo() {
    return (IBCPInfo) ReflectUtil.construct(getBCPInfoPath());
  }

  public PerfDataSetDefBase createDataSetDef(int unitCount) {
    return (PerfDataSetDefBase) ReflectUtil.construct(getDataSetDefPath(), unitCount);
  }

  /**
   * Create the perf repository set and initialize it according to the following parameters
   *
   * @param dbSize                Size of the database to be tested
   * @param dbSupportedUsers      Number of users that the system should be able to support for this database size
   * @param currentLoadHostNumber Index of currently running load host
   * @param totalLoadHostCount    Total number of load hosts/JVMs on which this test is expected to run
   */
  public synchronized void initializePerfRepositories(int dbSize, int dbSupportedUsers, int currentLoadHostNumber, int totalLoadHostCount) {
    IPerfRepositorySet repositorySet = createPerfRepositorySet(dbSize, dbSupportedUsers, currentLoadHostNumber, totalLoadHostCount);
    repositorySet.initializePerfRepositories();
  }


  public IPerfDatagen createDataGen(Properties props) {
    return (IPerfDatagen) ReflectUtil.construct(getDataGenPath(), props);
  }

  public OldObjectReplicator createOldObjectReplicator() {
    try {
      return (OldObjectReplicator) ReflectUtil.construct(getOldObjectReplicatorPath());
    } catch (Exception e) {
      // Only a missing class falls back to the no-op replicator; any other construction failure is
      // rethrown as a runtime exception.
      if (e.getCause() instanceof ClassNotFoundException) {
        return NullOldObjectReplicator.INSTANCE;
      } else {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }

  public IGenPerfDataTest createGenPerfDataTest(String name) {
    try {
      // Tries the constructor taking a name first; on any failure it falls back to the no-argument
      // constructor, dropping the name.
      return (IGenPerfDataTest) ReflectUtil.construct(getGenPerfDataTestPath(), name);
    } catch (Exception e) {
      return (IGenPerfDataTest) ReflectUtil.construct(getGenPerfDataTestPath());
    }
  }

  public boolean genPerfDataTestExists() {
    return TypeSystem.getByFullNameIfValid(getGenPerfDataTestPath()) != null;
  }

  protected IPerfRepositorySet createPerfRepositorySet(int dbSize, int dbSupportedUsers, int currentLoadHostNumber, int totalLoadHostCount) {
    // The factory passes itself as the last constructor argument, so the repository set can call
    // back into it.
    return (IPerfRepositorySet) ReflectUtil.construct(
      getPerfRepositorySetPath(), Version.getAppCode(), dbSize, dbSupportedUsers, currentLoadHostNumber, totalLoadHostCount, this);
  }

  protected abstract String getPerfRepositoriesPath();

  protected abstract String getBCPInfoPath();

  protected abstract String getDataSetDefPath();

  protected abstract String getPerfRepositorySetPath();

  protected abstract String getDataGenPath();

  protected abstract String getOldObjectReplicatorPath();

  protected abstract String getGenPerfDataTestPath();

  public IBCPReplicateCallback createBCPReplicateCallback() {
    try {
      return (IBCPReplicateCallback) ReflectUtil.construct(getBCPReplicateCallbackPath());
    } catch (Exception e) {
      // As with the old-object replicator, a missing class means a no-op callback; other errors
      // propagate.
      if (e.getCause() instanceof ClassNotFoundException) {
        return NullBCPReplicateCallback.INSTANCE;
      } else {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }

  protected abstract String getBCPReplicateCallbackPath();
}
