/*
 * Sets up and tears down a running server for each test, driven by the annotations on the test
 * class and test method. On setup it picks the test's runlevel and starts one shared embedded
 * Jetty server on first use, or moves the running server to that runlevel. Tag handlers built from
 * the annotations replace dependencies, and teardown restores them. As an InitTab callback it
 * reacts to runlevel changes: entering ELNOVIO_STARTUP replaces dependencies, entering NODAEMONS
 * runs startup hooks and leaving NODAEMONS runs shutdown hooks. Static fields are shared by all
 * tests, while _test and _tagHandlers belong to one instance, so setupEnvironment must run before
 * any method that reads the handlers.
 */
package com.elnovio.testharness;

import com.google.common.collect.Ordering;
import com.elnovio.commons.metadata.i18n.CountryConfigFactory;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.archiving.ArchivingTestSupport;
import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.pl.system.server.ServerModeMock;
import com.elnovio.testharness.taghandlers.EachMethodTagHandler;
import com.elnovio.testharness.taghandlers.EnvironmentTagHandler;
import com.elnovio.testharness.taghandlers.IncludeModulesBeforeEnterRunLevelTagHandler;
import com.elnovio.testharness.taghandlers.RealPCFsTagHandler;
import com.elnovio.testharness.taghandlers.ServerStartupTagHandler;

import gw.api.databuilder.DataBuilder;
import gw.api.server.AvailabilityLevel;
import gw.api.system.server.Runlevel;
import gw.lang.PublishInGosu;
import gw.lang.Throws;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;
import gw.pl.util.internal.DependenciesBase;
import gw.pl.util.internal.DependenciesLockPolicy;
import gw.testharness.Critical;
import gw.testharness.Disabled;
import gw.testharness.DoNotVerifyResource;
import gw.testharness.DoesNotAffectDependencies;
import gw.testharness.EnableExtJs;
import gw.testharness.InProgress;
import gw.testharness.KnownBreak;
import gw.testharness.KnownBreakCondition;
import gw.testharness.KnownBreakDatabase;
import gw.testharness.KnownBreakProduct;
import gw.testharness.Nondeterministic;
import gw.testharness.RunLevel;
import gw.testharness.SuiteFailureException;
import gw.testharness.TagHandler;
import gw.testharness.TagHandlerFactory;
import gw.testharness.TestBase;
import gw.testharness.UseHandlerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One instance serves one test: setupEnvironment stores the test and asserts none was stored
 * before, and the cached tag handlers are derived from that test.
 */
public class PlatformServerTestEnvironmentHandler implements ServerTestEnvironmentHandler, InitTabCallback {

  /**
   * Shared by all instances and installed into DependenciesBase on each setup. It is unlocked
   * while dependencies are swapped and locked again at the end of setupEnvironment, then unlocked
   * at the start of teardownEnvironment.
   */
  private static final TestDependenciesLockPolicy LOCK_POLICY = new TestDependenciesLockPolicy();

  /**
   * Null until startupGWSuite creates the server, and null again after teardownGWSuite. A non-null
   * value sends setupEnvironment down the branch that reuses a running server.
   */
  private static TestGWServerJettyServer _jettyServer$;

  private TestBase _test;
  private List<EnvironmentTagHandler> _tagHandlers;
  /**
   * Static and shared by all tests. It is notified only when startupGWSuite starts a new Jetty
   * server.
   */
  private static List<TestServerListener> _listeners = new ArrayList<TestServerListener>();
  /**
   * Fixed by the first setup. shouldShutdownServerAfterTest can still return true when this is
   * false, if a tag handler implements ImInUrConfig.
   */
  private static boolean _preferToShutdownServerAfterTest = true;
  private static boolean _firstTestStarted = false;

  /**
   * The first call records the value and marks tests as started. A later call with the same value
   * changes nothing, while a different value throws. For example, if the first test prefers true
   * and a later test returns false, a SuiteFailureException is thrown.
   */
  private static void setPreferToShutdownServerAfterTest(final boolean shouldShutdownServerAfterTest) {
    if (_firstTestStarted && _preferToShutdownServerAfterTest != shouldShutdownServerAfterTest) {
      throw new SuiteFailureException("Cannot change this value once tests have started.");
    }
    _preferToShutdownServerAfterTest = shouldShutdownServerAfterTest;
    _firstTestStarted = true;
  }

  public static void addListener(TestServerListener listener) {
    _listeners.add(listener);
  }

  public static void removeListener(TestServerListener listener) {
    _listeners.remove(listener);
  }

  protected TestBase getTest() {
    return _test;
  }

  /**
   * The steps run in order: the dependency lock is released and the callback registered before any
   * runlevel change, so transitions triggered below reach beforeEnterRunlevel and
   * afterEnterRunlevel. The lock is set again only after the final runlevel has been reached.
   */
  public void setupEnvironment(final TestBase test) throws Exception {
    // This is a Java assert, so the check only runs when assertions are enabled.
    assert (_test == null) : "environment handler is being shared across tests?";

    _test = test;
    DBUpgradeHandler.register();

    setPreferToShutdownServerAfterTest(_test.getPreferToShutdownServerAfterTest());

    // Dependencies can be replaced only while unlocked, which covers both the direct replacements
    // below and those made inside runlevel callbacks.
    DependenciesBase.setLockPolicy(LOCK_POLICY);
    LOCK_POLICY.setLocked(false);

    // Registered before any setRunLevel call below; teardownEnvironment removes it again in its
    // outermost finally.
    InitTab.addCallback(this);

    boolean bRefreshedTypeSystem = false;
    // Every setup after the very first resets the type system when the server is to be shut down
    // after tests. bRefreshedTypeSystem then stops a second refresh later in this method.
    if (!_firstTimeThrough && shouldShutdownServerAfterTest()) {
      resetTypeSystem();
      bRefreshedTypeSystem = true;
    } else {
      _firstTimeThrough = false;
    }

    final Runlevel runlevel = getRunlevelForTest(test);
    // Holds the enum ordinal of the runlevel as a decimal string, not its name.
    System.setProperty(SERVER_RUNLEVEL_PROP_NAME, String.valueOf(runlevel.ordinal()));

    // When the server is already above NONE, a test that shuts down afterwards drops it to
    // ELNOVIO_STARTUP first, so dependencies are replaced against a freshly entered startup
    // level rather than a fully running server.
    if (InitTab.isInitialized() && InitTab.getInstance().getRunLevel().isLater(Runlevel.NONE)) {
      if (shouldShutdownServerAfterTest()) {
        if (InitTab.getInstance().getRunLevel().isLater(Runlevel.ELNOVIO_STARTUP)) {
          InitTab.getInstance().setRunLevel(Runlevel.ELNOVIO_STARTUP);
        }
      }
      // replace dependencies for the already running server
      afterServerDependencySetup();

      // A kept-running server may not enter NODAEMONS again during this setup, so the startup
      // hooks are called directly. That happens only while the server is above SHUTDOWN.
      if (!shouldShutdownServerAfterTest()) {
        if (InitTab.getInstance().getRunLevel().isLater(Runlevel.SHUTDOWN)) {
          //Start the tag handlers
          afterServerStartup();
        }
      }
    }

    boolean needTypeSystemRefresh = false;
    boolean needRunLevelSet = false;
    // A new server is started only when no Jetty server exists and InitTab is uninitialized or
    // still at NONE. Every other case reuses the running server.
    if (_jettyServer$ == null && (!InitTab.isInitialized() ||
            !InitTab.getInstance().getRunLevel().isLater(Runlevel.NONE))) {
      // server hasn't been started yet
      setMainModuleAsTestModule();
      startupGWSuite(test);
    } else {
      if (!bRefreshedTypeSystem) {
        // A refresh is needed when the test wants NODAEMONS or later but the server currently sits
        // below NODAEMONS. For example, a test at NODAEMONS with the server at ELNOVIO_STARTUP
        // gives true.
        needTypeSystemRefresh = !(runlevel.isEarlier(Runlevel.NODAEMONS)) &&
                InitTab.getInstance().getRunLevel().isEarlier(Runlevel.NODAEMONS);
      }
      needRunLevelSet = true;
      // server is already running; go to at most NODAEMONS before moving to the requested runlevel
      InitTab.getInstance().setRunLevel(Ordering.natural().min(Runlevel.NODAEMONS, runlevel));
    }

    // Below ELNOVIO_STARTUP, afterEnterRunlevel never sees ELNOVIO_STARTUP, so nothing else
    // would replace the dependencies.
    if (runlevel.isEarlier(Runlevel.ELNOVIO_STARTUP)) {
      // If runlevel is earlier than GW_Startup we must explicitly do dependency replacements.
      doReplaceDependencies();
    }

    if (needTypeSystemRefresh) {
      refreshTypeSystemClearingCaches();
    }

    if (needRunLevelSet) {
      // Moves the server to the requested level after the capped move above. For a request later
      // than NODAEMONS this is the step that raises it past NODAEMONS.
      InitTab.getInstance().setRunLevel(runlevel);
    }

    RunInDatabaseTestUtil.maybeVerifyDatabaseType();
    // Locked only when all of setup has succeeded. If a step above throws, the policy stays
    // unlocked.
    LOCK_POLICY.setLocked(true);
  }

  /**
   * Without a RunLevel annotation the test runs at NODAEMONS. An annotated NONE is raised to
   * ELNOVIO_STARTUP when the server is already above NONE.
   */
  protected Runlevel getRunlevelForTest(TestBase test) {
    Runlevel runlevel;
    RunLevel annotation = (RunLevel) TestingFrameworkUtil.getAnnotation( test, RunLevel.class );
    if (annotation != null) {
      runlevel = annotation.value();
    } else {
      runlevel = Runlevel.NODAEMONS;
    }
    // NONE cannot be honoured once the server has gone past it, so the test is raised to
    // ELNOVIO_STARTUP, the lowest level still reachable without a restart.
    if (runlevel.equals(Runlevel.NONE) &&
            InitTab.isInitialized() &&
            InitTab.getInstance().getRunLevel().isLater(Runlevel.NONE)) {
      // special case: currently at added runlevels, and one of the tests only requests NONE
      runlevel = Runlevel.ELNOVIO_STARTUP;
    }
    return runlevel;
  }

  private void setMainModuleAsTestModule() {
    // nothing to do
  }


  /**
   * Refreshes the type system, then clears the country and locale caches, then rebuilds the Gosu
   * class loader, so those caches do not keep entries built under the previous type system.
   */
  private static void refreshTypeSystemClearingCaches() {
    TypeSystem.refresh(true);
    CountryConfigFactory.clear();
    GWLocale.clear();

    // do clear GosuClassLoader
    clearGosuClassloader();
  }


  /**
   * Stops plugins from the highest included runlevel down, then the system clock, then dumps the
   * Gosu class loader. It then restarts the stopped services and starts plugins from the lowest
   * included level up. Checked exceptions are wrapped in RuntimeException and runtime exceptions
   * are rethrown as they are.
   */
  private static void clearGosuClassloader() {
    //stop all plugins to allow them to release references to Gosu-generated classes that we hope to drop from the Gosu cl
    if (Runlevel.getCurrent().isLater(Runlevel.ELNOVIO_STARTUP)) {
      for (Runlevel level : AvailabilityLevel.getAllIncludedRunlevelsReversed(Runlevel.getCurrent())) {
        try {
          if (level.isLater(Runlevel.NONE)) {
            PLDependencies.getStartableService().stopPluginsAtRunlevel(level);
          }
        } catch (Exception ex) {
          throw ex instanceof RuntimeException ? (RuntimeException)ex : new RuntimeException(ex);
        }
      }
    }

    // stop the clock root so it doesn't reference Gosu classes
    final boolean systemClockStarted = Runlevel.getCurrent().isLater(Runlevel.SHUTDOWN);
    if (systemClockStarted) {
      try {
        PLDependencies.getSystemClock().stop();
      } catch (Exception ex) {
        throw ex instanceof RuntimeException ? (RuntimeException)ex : new RuntimeException(ex);
      }
    }

    // cleanup Gosu class loader
    TypeSystem.dumpGosuClassLoader();

    // restart stopped services referencing Gosu classes
    try {
      if (Runlevel.getCurrent().isLater(Runlevel.ELNOVIO_STARTUP)) {
        PLDependencies.getPluginConfig().stop();
        PLDependencies.getPluginConfig().start();

        PLDependencies.getExtensionInterfacesManager().stop();
        PLDependencies.getExtensionInterfacesManager().start();

        if (systemClockStarted) {
          PLDependencies.getSystemClock().start();
        }

        // The QPlexor is restarted only if it was already started. Otherwise it is left stopped.
        if (PLDependencies.getQPlexor().isStarted()) {
          PLDependencies.getQPlexor().stop();
          PLDependencies.getQPlexor().start();
        }

        for (Runlevel level : AvailabilityLevel.getAllIncludedRunlevels(Runlevel.getCurrent())) {
          if (level.isLater(Runlevel.NONE)) {
            PLDependencies.getStartableService().startPluginsAtRunlevel(level);
          }
        }
      } else if (systemClockStarted) {
        PLDependencies.getSystemClock().start();
      }

      // The renderer is reloaded only when one exists. The catch below wraps any exception,
      // runtime ones included.
      if (PLDependencies.getWebTemplateRenderer() != null) {
        PLDependencies.getWebTemplateRenderer().reload();
      }

    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Nested finally blocks make sure each later step runs even if an earlier one throws.
   * Dependencies are restored after a failed shutdown, the service token is cleared after a failed
   * restore, and the callback is always removed.
   */
  public void teardownEnvironment(final TestBase testBase) throws GWLifecycleException {
    try {
      LOCK_POLICY.setLocked(false);
      // restore any dependencies we changed
      try {
        // At or below ELNOVIO_STARTUP nothing is shut down or refreshed; only the dependencies are
        // restored.
        if (InitTab.getInstance().getRunLevel().isLater(Runlevel.ELNOVIO_STARTUP)) {
          shutdownServer();
        }
      } finally {
        try {
          doRestoreDependencies();
        } finally {
          if (PLDependencies.getCommonDependencies() != null) {
            PLDependencies.getCommonDependencies().setServiceToken(null);
          }
        }
      }

    } finally {
      InitTab.removeCallback(this);
    }
  }

  /**
   * Public entry to the same refresh that setupEnvironment uses between tests.
   */
  public static void resetTypeSystem() {
    refreshTypeSystemClearingCaches();
  }

  /**
   * Only handlers that implement EachMethodTagHandler take part, and they run in the current order
   * of the cached list.
   */
  public void beforeMethod(TestBase test) throws Exception {
    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof EachMethodTagHandler) {
        ((EachMethodTagHandler) tagHandler).beforeMethod(test);
      }
    }
  }

  public void afterMethod(TestBase test, Throwable possibleException) {
    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof EachMethodTagHandler) {
        ((EachMethodTagHandler) tagHandler).afterMethod(test, possibleException);
      }
    }
  }

  /**
   * Order: the subclass hook runs first, then the server is created and started, its build
   * properties are set up and listeners are notified. Suite handlers run last, so they see a
   * started server.
   */
  private void startupGWSuite(TestBase testBase) throws Exception {
    preStartupGWSuite();
    _jettyServer$ = new TestGWServerJettyServer();
    _jettyServer$.start();
    _jettyServer$.setupBuildProperties();
    fireJettyServerStartedEvent(_jettyServer$);

    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof GWSuiteTagHandler) {
        ((GWSuiteTagHandler) tagHandler).startupGWSuite(testBase);
      }
    }
  }

  protected void preStartupGWSuite() throws Exception {
    //do nothing
  }

  /**
   * Suite handlers shut down before the Jetty server stops. Clearing the field makes the next
   * setup start a new server. The temp directory is deleted only when the system property parses
   * as true.
   */
  public void teardownGWSuite(TestBase test) throws Exception {
    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof GWSuiteTagHandler) {
        ((GWSuiteTagHandler) tagHandler).shutdownGWSuite();
      }
    }
    _jettyServer$.shutdown();
    _jettyServer$ = null;
    postShutdownGWSuite();
    // when the servlet temp dir is preserved, clean it up here
    if (Boolean.parseBoolean(System.getProperty("javax.servlet.context.tempdir.preserve", "false"))) {
      FileUtil.deleteDirectoryRecursively(ServletProperties.getWebappContextTempDir());
    }
  }

  protected void postShutdownGWSuite() throws Exception {
    //do nothing
  }

  public void beforeClass(TestBase testBase) {
    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof EachMethodTagHandler) {
        ((EachMethodTagHandler) tagHandler).beforeClass(testBase);
      }
    }
  }

  public void afterClass(TestBase testBase) {
    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof EachMethodTagHandler) {
        ((EachMethodTagHandler) tagHandler).afterClass(testBase);
      }
    }
  }

  /**
   * Only ELNOVIO_STARTUP triggers work; every other runlevel is ignored.
   */
  public final void beforeEnterRunlevel(Runlevel runlevel) {
    if (Runlevel.ELNOVIO_STARTUP.equals(runlevel)) {
      beforeServerDependencySetup();
    }
  }

  /**
   * Entering ELNOVIO_STARTUP replaces dependencies and entering NODAEMONS runs startup hooks.
   * Other levels do nothing.
   */
  public final void afterEnterRunlevel(Runlevel runlevel) {
    if (Runlevel.ELNOVIO_STARTUP.equals(runlevel)) {
      afterServerDependencySetup();
    } else if (Runlevel.NODAEMONS.equals(runlevel)) {
      afterServerStartup();
    }
  }

  /**
   * Runs before ELNOVIO_STARTUP is entered. Only IncludeModulesBeforeEnterRunLevelTagHandler
   * instances replace dependencies here, and afterServerDependencySetup replaces theirs again
   * along with every other handler.
   */
  protected void beforeServerDependencySetup() {
    // This will replace any dependencies needed for server systems
    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof IncludeModulesBeforeEnterRunLevelTagHandler) {
        tagHandler.replaceDependencies(_test);
      }
    }
  }

  /**
   * Dev mode is set before the handlers run, so their replacements happen with it already in
   * effect.
   */
  protected void afterServerDependencySetup() {
    // force the dev runtime mode for tests
    ServerModeMock.initInDevMode();
    doReplaceDependencies();
  }

  /**
   * A service token is created only when the token or the current user is missing. Otherwise the
   * existing token stays.
   */
  protected void afterServerStartup() {
    if (PLDependencies.getCommonDependencies().getServiceToken() == null ||
            PLDependencies.getCommonDependencies().getCurrentUser() == null) {
      // Looks up the user with credential name su. The startup hooks below then run with a token
      // created for that user.
      Key superuserId = PLDependencies.getUserFinder().findByCredentialName("su").getID();
      PLDependencies.getCommonDependencies().setServiceToken(
              PLDependencies.getServiceTokenManager().createAuthenticatedToken(superuserId));
    }

    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof ServerStartupTagHandler) {
        ((ServerStartupTagHandler) tagHandler).afterServerStartup(_test);
      }
    }
  }

  /**
   * Sorts the cached handler list in place by priority, breaking ties by class name. The new order
   * therefore also holds for later iterations such as restore and the per-method hooks. For
   * example, handlers BTag and ATag with equal priority run as ATag, then BTag.
   */
  protected void doReplaceDependencies() {
    List<? extends EnvironmentTagHandler> tagHandlers = getTagHandlers();
    Collections.sort(tagHandlers, new Comparator<EnvironmentTagHandler>() {
      public int compare(EnvironmentTagHandler o1, EnvironmentTagHandler o2) {
        int result = o1.getPriority().compareTo(o2.getPriority());
        if (result == 0) {
          result = o1.getClass().getName().compareTo(o2.getClass().getName());
        }
        return result;
      }
    });
    // The archive directory is created before any handler runs; doRestoreDependencies resets it.
    ArchivingTestSupport.makeArchiveDirectory(_test);
    for (EnvironmentTagHandler tagHandler : tagHandlers) {
      tagHandler.replaceDependencies(_test);
    }
  }

  /**
   * Every handler is asked to restore even if earlier ones throw. Only the last RuntimeException
   * and the last Error are kept, and the RuntimeException is thrown in preference to the Error.
   * The real PCFs and the archive directory are reset before anything is thrown, including when
   * _test is null.
   */
  protected void doRestoreDependencies() {
    RuntimeException runtimeException = null;
    Error error = null;

    if (_test == null) {
      runtimeException = new IllegalStateException("TestBase _test is null. Test not setup?");
    } else {
      for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
        try {
          tagHandler.restoreDependencies(_test);
        } catch (Error t) {
          error = t;
        } catch (RuntimeException t) {
          runtimeException = t;
        }
      }
    }
    // Switch back to the real PCFs while the server is above NONE.
    if (InitTab.getInstance().getRunLevel().isLater(Runlevel.NONE)) {
      RealPCFsTagHandler.useRealPCFs();
    }
    ArchivingTestSupport.resetArchiveDirectory();
    if (runtimeException != null) {
      throw runtimeException;
    } else if (error != null) {
      throw error;
    }
  }

  /**
   * Returns null when the annotation type has no UseHandlerFactory, and throws when it has more
   * than one or when the class does not implement TagHandlerFactory. A new factory is built
   * through its no-arg constructor on each call.
   */
  private EnvironmentTagHandler getTagHandlerFromFactory(IType annotationType) {
    List<IAnnotationInfo> handlers = annotationType.getTypeInfo().getAnnotationsOfType(TypeSystem.get(UseHandlerFactory.class));
    if (handlers.size() < 1) {
      return null;
    } else if (handlers.size() > 1) {
      throw new RuntimeException("Multiple UseHandlerFactory classes found for type " + annotationType);
    }
    IAnnotationInfo aInfo = handlers.get(0);
    Class targetClass = ((UseHandlerFactory) aInfo.getInstance()).value();
    if (!TagHandlerFactory.class.isAssignableFrom(targetClass)) {
      throw new RuntimeException("Specified TagHandler factory class does not implement TagHandlerFactory interface");
    }
    Class<? extends TagHandlerFactory> factoryClass = targetClass;
    try {
      TagHandlerFactory factory = factoryClass.newInstance();
      return factory.generateTagHandler(_test, annotationType);
    } catch (InstantiationException e) {
      throw new RuntimeException("Could not instantiate factory for " + annotationType, e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null when there is no TagHandler annotation, and throws for duplicates or for a class
   * that is not an EnvironmentTagHandler.
   */
  private Class<? extends EnvironmentTagHandler> getTagHandlerClass(IType annotationType) {
    List<IAnnotationInfo> handlers = annotationType.getTypeInfo().getAnnotationsOfType(TypeSystem.get(TagHandler.class));
    if (handlers.size() < 1) {
      return null;
    } else if (handlers.size() > 1) {
      throw new RuntimeException("Multiple TagHandler classes found for type " + annotationType);
    }
    IAnnotationInfo aInfo = handlers.get(0);
    Class<? extends EnvironmentTagHandler> annotatedClass;
    try {
      TagHandler tagHandler = (TagHandler) aInfo.getInstance();
      annotatedClass = tagHandler.value();
    } catch(ClassCastException e) {
      throw new RuntimeException("Class specified by TagHandler on " + annotationType + " is not an EnvironmentTagHandler");
    }
    if (!EnvironmentTagHandler.class.isAssignableFrom(annotatedClass)) {
      throw new RuntimeException("Specified TagHandler class does not implement EnvironmentTagHandler interface");
    }
    return annotatedClass;
  }

  /**
   * Builds a class name in the EnvironmentTagHandler package. For example, an annotation with
   * relative name Foo maps to com.elnovio.testharness.taghandlers.FooTagHandler. A missing class
   * throws.
   */
  private Class<? extends EnvironmentTagHandler> getTagHandlerClassByName_REMOVEME(IType annotationType) {
    // fallback: look up the handler by naming convention
    String handlerName = EnvironmentTagHandler.class.getPackage().getName() +
            "." +
            annotationType.getRelativeName() +
            "TagHandler";
    try {
      //noinspection unchecked
      return (Class<? extends EnvironmentTagHandler>) Class.forName(handlerName);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("Could not find handler for annotation " + annotationType, e);
    }
  }

  /**
   * Lookup order: a factory first, then a TagHandler annotation, then the naming convention. Each
   * call returns a new handler instance.
   */
  private EnvironmentTagHandler getTagHandler(IType annotationType) {
    EnvironmentTagHandler result = getTagHandlerFromFactory(annotationType);
    if (result != null) {
      return result;
    }
    Class<? extends EnvironmentTagHandler> handlerClass = getTagHandlerClass(annotationType);

    if (handlerClass == null) {
      handlerClass = getTagHandlerClassByName_REMOVEME(annotationType);
    }
    try {
      return handlerClass.newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException("Could not find handler for annotation " + annotationType, e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public final void beforeLeaveRunlevel(Runlevel runlevel) {
    // nothing to do before leaving a runlevel
  }

  /**
   * Leaving NODAEMONS runs the shutdown hooks. Every other runlevel is ignored.
   */
  public final void afterLeaveRunlevel(Runlevel runlevel) {
    if (Runlevel.NODAEMONS.equals(runlevel)) {
      afterServerShutdown();
    }
  }

  /**
   * Each handler's failure is logged and not rethrown, so later handlers still get their call.
   */
  private void afterServerShutdown() {
    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      if (tagHandler instanceof ServerStartupTagHandler) {
        try {
          ((ServerStartupTagHandler) tagHandler).afterServerShutdown(_test);
        } catch (Exception e) {
          PLLoggerCategory.TEST.error("Tag hander " + tagHandler.getClass().getSimpleName() + " afterServerShutdown failure", e);
        }
      }
    }
  }

  /**
   * Built once per instance from class annotations, then the annotations of the no-arg method
   * named after the test, then the built-in handler. If that method is not found, only class
   * annotations count. The same annotation on both class and method yields two handlers.
   */
  protected List<? extends EnvironmentTagHandler> getTagHandlers() {
    if (_tagHandlers == null) {
      _tagHandlers = new ArrayList<EnvironmentTagHandler>();

      IType testType = _test.getTestInstanceIntrinsicType();
      for (IAnnotationInfo annotation : testType.getTypeInfo().getAnnotations()) {
        if (shouldHaveTagHandler(annotation.getType())) {
          _tagHandlers.add(getTagHandler(annotation.getType()));
        }
      }

      IMethodInfo methodInfo = testType.getTypeInfo().getMethod(_test.getName(), new IType[]{});
      if (methodInfo != null) {
        for (IAnnotationInfo annotation : methodInfo.getAnnotations()) {
          if (shouldHaveTagHandler(annotation.getType())) {
            _tagHandlers.add(getTagHandler(annotation.getType()));
          }
        }
      }

      // Add the data builder handler
      addBuiltInTagHandlers(_tagHandlers);
    }
    return _tagHandlers;
  }

  private void addBuiltInTagHandlers(List<EnvironmentTagHandler> tagHandlers) {
    tagHandlers.add(DataBuilder.getTestEnvironmentHandler());
  }

  /**
   * Excludes java.lang annotations, annotations marked DoesNotAffectDependencies and the listed
   * marker annotations. Any other annotation must resolve to a handler, or getTagHandler throws.
   */
  private boolean shouldHaveTagHandler(IType annotationType) {
    return
            !annotationType.getNamespace().startsWith("java.lang") &&
                    (TestingFrameworkUtil.getTestAnnotation(annotationType, DoesNotAffectDependencies.class) == null) &&
                    (!annotationType.getName().equals(PublishInGosu.class.getName())) &&
                    (!annotationType.getName().equals(Critical.class.getName())) &&
                    (!annotationType.getName().equals(Disabled.class.getName())) &&
                    (!annotationType.getName().equals(KnownBreak.class.getName())) &&
                    (!annotationType.getName().equals(KnownBreakProduct.class.getName())) &&
                    (!annotationType.getName().equals(KnownBreakDatabase.class.getName())) &&
                    (!annotationType.getName().equals(KnownBreakCondition.class.getName())) &&
                    (!annotationType.getName().equals(InProgress.class.getName())) &&
                    (!annotationType.getName().equals(Throws.class.getName())) &&
                    (!annotationType.getName().equals(Nondeterministic.class.getName())) &&
                    (!annotationType.getName().equals(EnableExtJs.class.getName())) &&
                    (!annotationType.getName().equals(DoNotVerifyResource.class.getName()));
  }

  /**
   * Listeners are called in the order they were added.
   */
  private void fireJettyServerStartedEvent(TestGWServerJettyServer server) {
    for (TestServerListener listener : _listeners) {
      listener.serverStarted(server);
    }
  }

  /**
   * A plain flag with no synchronization; it is read through isLocked.
   */
  private static class TestDependenciesLockPolicy implements DependenciesLockPolicy {

    private boolean _locked = false;

    public boolean isLocked() {
      return _locked;
    }

    public void setLocked(final boolean locked) {
      this._locked = locked;
    }
  }

  /**
   * Static, so only the first setup in the JVM skips the type system reset.
   */
  private static boolean _firstTimeThrough = true;

  public static final String SERVER_RUNLEVEL_PROP_NAME = "server.runlevel";


  /**
   * A server that shuts down after tests drops to ELNOVIO_STARTUP and dumps the class loader. A
   * kept server stays at its level, and only its ImInUrData dependencies are stopped newest-first,
   * then restarted, so they reload their cached data. Checked failures are wrapped.
   */
  private void shutdownServer() throws GWLifecycleException {
    if (shouldShutdownServerAfterTest()) {
      InitTab.getInstance().setRunLevel( Runlevel.ELNOVIO_STARTUP );

      TypeSystem.dumpGosuClassLoader();
    } else {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping dependencies that cache data");
      final ArrayList<Startable> startedDependencies = InitTab.getInstance().getStartedDependencies();
      //Stop the ImInUrData only.
      for (int i = startedDependencies.size() - 1; i >= 0; --i) {
        final Startable startable = startedDependencies.get(i);
        if (startable instanceof ImInUrData){
          try {
            startable.stop();
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      }

      PLLoggerCategory.SERVER_RUNLEVEL.info("Starting dependencies that cache data");
      // restart the ImInUrData dependencies in start order
      for (final Startable startable : startedDependencies) {
        if (startable instanceof ImInUrData){
          try {
            startable.start();
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
  }

  /**
   * True when the preference is set or any tag handler implements ImInUrConfig. For example, with
   * the preference false and one ImInUrConfig handler, the server is still shut down.
   */
  private boolean shouldShutdownServerAfterTest() {
    return _preferToShutdownServerAfterTest || containsConfigAnnotations();
  }

  private boolean containsConfigAnnotations() {
    for (EnvironmentTagHandler tagHandler : getTagHandlers()) {
      final boolean atImInUrTag = tagHandler instanceof ImInUrConfig;
      if (atImInUrTag) {
        return true;
      }
    }
    return false;
  }

  /**
   * Every callback compares as equal to every other.
   */
  public int compareTo(InitTabCallback o) {
    return 0;
  }
}
