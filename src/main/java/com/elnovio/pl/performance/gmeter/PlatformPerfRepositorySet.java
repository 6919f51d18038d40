package com.elnovio.pl.performance.gmeter;

import com.elnovio.commons.performance.gmeter.IPerfRepository;
import com.elnovio.commons.performance.gmeter.IPerfRepositorySet;
import com.elnovio.commons.performance.gmeter.IPerfUserRepository;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.testharness.datagen.MultibyteConfig;
import com.elnovio.testharness.datagen.perf.PerfUserRepository;

import gw.lang.reflect.ReflectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementation of all the repositories for a particular product (e.g., ClaimCenter)
 * and larger type (e.g., medium DB).
 *
 */
public abstract class PlatformPerfRepositorySet implements IPerfRepositorySet {
  private static final String USER_REPOSITORY_MEMBER_NAME = "_userRepository";
  private static final String DATA_DEF_SET_MEMBER_NAME = "_dataSetDef";

  private static IPerfUserRepository PERF_USER_REPOSITORY_INSTANCE;
  private static PerfDataSetDefBase DATA_SET_DEF_INSTANCE;
  private static Map<String, IPerfRepository> _repositories;
  private static int _initializedLoadHost = -1;
  protected final String _shortAppName;
  protected final int _dbSize;
  protected final int _dbSupportedUsers;
  protected final int _loadHostNumber;
  protected final int _numLoadHosts;
  private final PerfResourceFactory _perfResourceFactory;

  protected PlatformPerfRepositorySet(String shortAppName, int dbSize, int dbSupportedUsers,
                                      int loadHostNumber, int numLoadHosts, PerfResourceFactory perfResourceFactory) {

    synchronized (PlatformPerfRepositorySet.class) {
      _shortAppName = shortAppName;
      _dbSize = dbSize;
      _dbSupportedUsers = dbSupportedUsers;
      _loadHostNumber = loadHostNumber;
      _numLoadHosts = numLoadHosts;
      _perfResourceFactory = perfResourceFactory;

      // The repository map is static and shared by all instances. It is rebuilt only when the load
      // host number changes, so repositories added for one host are never reused for another.
      if(_repositories == null || _initializedLoadHost != _loadHostNumber) {
        _repositories = new HashMap<String, IPerfRepository>();
      }
      _initializedLoadHost = _loadHostNumber;
    }
  }

  /**
   * A positive configured user count wins. Otherwise the shared data set def decides, with 100 as
   * the fallback when none has been created yet.
   */
  protected int getNumUsers() {
    if (_dbSupportedUsers > 0) {
      return _dbSupportedUsers;
    }
    int numUsers = 100;
    if (DATA_SET_DEF_INSTANCE != null) {
      numUsers = DATA_SET_DEF_INSTANCE.getTotalNumUsers();
    }
    return (numUsers);
  }

  private void setupPerfUserRepositoryWithConfiguration() {
    // The user repository is static and is rebuilt only when size, host number or host count
    // differ from the ones it was built with. This keeps the generated users stable across
    // repository sets.
    if (PERF_USER_REPOSITORY_INSTANCE == null) {
      createPerfUserRepository();
    } else if (PERF_USER_REPOSITORY_INSTANCE.isConfigDifferent(_dbSize, _loadHostNumber,
            _numLoadHosts)) {
      PLLoggerCategory.PERF_REPOSITORY.debug("Warning: changed configuration of user repository.");
      createPerfUserRepository();
    }
    _perfResourceFactory.setPerfRepositoryStaticProperty(USER_REPOSITORY_MEMBER_NAME, PERF_USER_REPOSITORY_INSTANCE);
  }

  /**
   * Must run after the data set def is created, because getNumUsers reads it to size the
   * repository.
   */
  private void createPerfUserRepository() {
    PERF_USER_REPOSITORY_INSTANCE = PerfUserRepository.init(getNumUsers(), _dbSize,
            _loadHostNumber, _numLoadHosts, _perfResourceFactory);
  }

  @Override
  public final synchronized void initializePerfRepositories() {
    // Created once per JVM from the first caller's DB size; later sets with a different size keep
    // the first definition.
    if (DATA_SET_DEF_INSTANCE == null) {
      DATA_SET_DEF_INSTANCE = _perfResourceFactory.createDataSetDef(_dbSize);
    }

    if (DATA_SET_DEF_INSTANCE != null) {
      _perfResourceFactory.setPerfRepositoryStaticProperty(DATA_DEF_SET_MEMBER_NAME, DATA_SET_DEF_INSTANCE);
    }

    // Subclasses register here before the loop below publishes every map entry as a static
    // property. Anything added later is not published until the next initialization.
    addRepositories();

    //create the user repository using the number of users
    setupPerfUserRepositoryWithConfiguration();

    if (MultibyteConfig.isMultibyte()) PLLoggerCategory.PERF_REPOSITORY.debug("Initializing perf repositories to generate multi-byte values when appropriate.");

    //set up the static properties in each repository with it's instance
    for (Map.Entry<String, IPerfRepository> entry : _repositories.entrySet()) {
      String memberName = entry.getKey();
      IPerfRepository repositoryInstance = entry.getValue();
      _perfResourceFactory.setPerfRepositoryStaticProperty(memberName, repositoryInstance);
    }
  }

  /**
   * Implementations of this method add their repositories here through a call to this class'
   * addRepository method.
   *
   */
  protected abstract void addRepositories();

  /**
   * Adds a repository by class name, constructing it through reflection.
   *
   * @param symbolName the Symbol Name used to reference the repository in Gosu source
   * @param repositoryClassName the Class name of the repository source.
   */
  protected void addRepository(String symbolName, String repositoryClassName) {
    // The first registration for a symbol wins; later calls with the same name are ignored, even
    // with a different class.
    if (_repositories.get(symbolName) == null) {
      IPerfRepository repositoryInstance = constructRepositoryInstance(repositoryClassName);
      _repositories.put(symbolName, repositoryInstance);
    }
  }

  /**
   * Adds a repository instance into the repository set
   *
   * @param symbolName   the Symbol Name used to reference the repository in Gosu source
   * @param instance  the repository instance
   */
  protected void addRepository(String symbolName, IPerfRepository instance) {
    if (_repositories.get(symbolName) == null) {
      _repositories.put(symbolName, instance);
    }
  }

  private IPerfRepository constructRepositoryInstance(String repositoryClassName) {
    // Repository classes must expose a constructor taking DB size, load host number and number of
    // load hosts, in that order.
    return (IPerfRepository) ReflectUtil.construct(repositoryClassName, new Object[]{ _dbSize, _loadHostNumber, _numLoadHosts});
  }

}
