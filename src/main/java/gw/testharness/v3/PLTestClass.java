package gw.testharness.v3;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.databuilder.DataBuilder;
import gw.fs.IDirectory;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;
import gw.test.TestClass;
import gw.logging.LogLevel;
import gw.logging.LogRecord;
import gw.testharness.CapturingLogger;
import gw.testharness.LoggerCapturedEvent;
import gw.testharness.LoggerChangesManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.Logger;

/**
 * Base class for different types of tests.  Provides before/after test methods or classes to setup or tear down test fixtures correctly.
 * 
 */
public abstract class PLTestClass extends TestClass {
  
  /**
   * A single manager is shared by all test classes, created lazily and never reset.
   */
  private static LoggerChangesManager _loggerChangesManager;
  /**
   * This is cached per instance, so every call within one test returns the same suffix.
   */
  private String _uniqueSuffix;
  private APICompatibleTestEnvironment _apiCompatibleTestEnvironment;

  protected PLTestClass() {
    super();
  }
  
  protected PLTestClass(String testClassName) {
    super(testClassName);
  }
  
  private static LoggerChangesManager getLoggerChangesManager() {
    if (_loggerChangesManager == null) {
      _loggerChangesManager = new LoggerChangesManager();
    }
    return _loggerChangesManager;
  }
  
  /**
   * Created lazily on first use and bound to this test instance.
   */
  public APICompatibleTestEnvironment getAPICompatibleTestEnvironment() {
    if (_apiCompatibleTestEnvironment == null) {
      _apiCompatibleTestEnvironment = new APICompatibleTestEnvironment(this);
    }
    return _apiCompatibleTestEnvironment;
  }
  
  /**
   * Returns a directory which corresponds to the package that the current test class is located in.  For Gosu
   * test classes this is the parent directory of the source file.
   */
  public IDirectory getResourcePackageAsIDirectory() {
    IType testType = getType();
    // Gosu test classes resolve through their source file, while Java classes resolve through the
    // class location.
    if (testType instanceof IGosuClass) {
      return ((IGosuClass) testType).getSourceFileHandle().getFile().getParent();
    } else {
      return PLTestClassUtil.getClassResourcePackageAsIDirectory(getClass());
    }
  }
  
  /**
   * Returns a directory that can be used to store logs or other test-specific data that needs to be persisted to disk.
   */
  public File getTestResultsDir() {
    return getAPICompatibleTestEnvironment().getTestResultsDir();
  }
  
  /**
   * Creates and/or returns a logger for output that is not related to a test method, e.g. if the test class
   * must start some type of server to run the class of tests, this logger may be used to output messages logging
   * the startup and shutdown of the server.
   */
  public Logger getLogger() {
    return getAPICompatibleTestEnvironment().getLogger();
  }

  /**
   * Returns a unique suffix that can be used when creating records, etc. when you want to avoid collisions with things
   * that have already been created in other tests.
   */
  public String getUniqueSuffixForTest() {
    if (_uniqueSuffix == null) {
      // Taking the remainder modulo 10^12 keeps at most 12 digits. For example, 1234567890123456
      // becomes 567890123456.
      long nanoTime = System.nanoTime() % 1000000000000L;
      // Gives a result such as "_MyTest_567890123456". Two tests in the same class are told apart
      // only by the time.
      _uniqueSuffix = "_" + getClass().getSimpleName() + "_" + nanoTime;
    }
    return _uniqueSuffix;
  }
  
  /**
   * <p>
   * This is a Template Pattern method that prepares a test class to be run.  This method should not be overridden by
   * subclasses of this class, as it precisely controls how a test class starts.  If additional initialization is
   * required for subclasses of this class, override the beforeClass() method.
   * </p>
   * <p>
   * This method should not be called directly by tests.
   * </p>
   */
  @Override
  public final void beforeTestClass() {
    // The parent setup runs first, so subclass hooks see a fully initialised TestClass.
    super.beforeTestClass();
    
    // Flag that tests are running
    System.setProperty("server.running.tests", "true");

    // reset the default data bundle so that a new one is created
    DataBuilder.resetDefaultBundle();
    
    // Logger state must be recorded before beforeClass runs, so that changes made in beforeClass
    // can be undone in afterClass.
    getLoggerChangesManager().beforeClass();
    
    try {
      beforeClass();
    } catch (Exception e) {
      // This is logged here because the rethrown exception may be reported without the original
      // context.
      PLLoggerCategory.TEST.error("Exception in \"beforeClass()\" method:", e);
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        // Checked exceptions are wrapped because this overridden method cannot declare them.
        throw new RuntimeException(e);
      }
    }
  }
  
  /**
   * This is a Template Pattern hook method that should be overridden by subclasses of this test class to provide
   * additional initialization as needed for the test class.
   */
  protected void beforeClass() throws Exception {
    // Do nothing
  }
  
  /**
   * <p>
   * This is a Template Pattern method that prepares an individual test method to be run.  This method should not be
   * overridden by subclasses of this class, as it precisely controls how a test method starts.  If additional
   * initialization is required for subclasses of this class, override the beforeMethod() method.
   * </p>
   * <p>
   * This method should not be called directly by tests.
   * </p>
   */
  @Override
  public final void beforeTestMethod() {
    super.beforeTestMethod();
    
    // reset the default data bundle so that a new one is created for each test
    DataBuilder.resetDefaultBundle();
    
    // Logger state is recorded before the hook runs, so per-method logger changes are undone in
    // afterMethod.
    getLoggerChangesManager().beforeMethod();
    
    try {
      beforeMethod();
    } catch (Exception e) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        throw new RuntimeException(e);
      }
    }
  }
  
  /**
   * This is a Template Pattern hook method that should be overridden by subclasses of this test class to provide
   * additional initialization as needed for the test method.
   */
  protected void beforeMethod() throws Exception {
    // Do nothing
  }

  /**
   * <p>
   * This is a Template Pattern method that tears down an individual test method after it was run.  This method should
   * not be overridden by subclasses of this class, as it precisely controls how a test method shuts down.  If
   * additional shutdown is required for subclasses of this class that was not set up in the beforeMethod() method
   * above, override the afterMethod() method.
   * </p>
   * <p>
   * This method should not be called directly by tests.
   * </p>
   */
  @Override
  public final void afterTestMethod(Throwable possibleException) {
    // The parent teardown runs before the subclass hook, which is the reverse of the setup order.
    super.afterTestMethod(possibleException);

    try {
      afterMethod(possibleException);
    } catch (Exception e) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        throw new RuntimeException(e);
      }
    }
    finally {
      // Fields are cleared even when afterMethod throws, so the test objects can be freed.
      clearInstanceFields();
    }
    
    // This runs only if afterMethod succeeded. If it threw, the logger changes for the method are
    // not undone here.
    getLoggerChangesManager().afterMethod();
  }
  
  /**
   * Sets every non-primitive, non-static, non-final instance field declared in the test class hierarchy
   * below {@link TestClass} to null.
   */
  protected void clearInstanceFields() {
    // Walks up from the concrete class until reaching TestClass. Fields declared in TestClass or
    // its superclasses are left alone.
    Class cls = getClass();
    while (cls != TestClass.class) {
      Field[] declaredFields = cls.getDeclaredFields();
      for (Field f : declaredFields) {
        // Primitives cannot be set to null, and final or static fields are skipped so that shared
        // state stays intact.
        if (!f.getType().isPrimitive() && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
          f.setAccessible(true);
          try {
            f.set(this, null);
          } catch (Exception e) {
            // A failure is logged and skipped, so the remaining fields are still cleared.
            PLLoggerCategory.TEST.warn("Failed to clear field " + f.getName() + ": " + e.getMessage());
          }
        }
      }
      cls = cls.getSuperclass();
    }
  }
  
  /**
   * This is a Template Pattern hook method that should be overridden by subclasses of this test class to provide
   * additional cleanup at the end of the test method for each test.
   */
  protected void afterMethod(Throwable possibleException) throws Exception {
    // Do nothing
  }
  
  /**
   * <p>
   * This is a Template Pattern method that tears down a test class after all tests in the class have been run.  This
   * method should not be overridden by subclasses of this class, as it precisely controls how a test class shuts down.
   * If additional shutdown is required for subclasses of this class that was not set up in the beforeClass() method
   * above, override the afterClass() method.
   * </p>
   * <p>
   * This method should not be called directly by tests.
   * </p>
   */
  @Override
  public final void afterTestClass() {
    // The exception from afterClass is held so that logger and parent cleanup still run before it
    // is rethrown.
    Exception savedException = null;
    try {
      afterClass();
    } catch (Exception e) {
      savedException = e;
    }
    // This runs whether or not afterClass threw, which restores the logger changes made at class
    // level.
    getLoggerChangesManager().afterClass();
    super.afterTestClass();
    if (savedException != null) {
      if (savedException instanceof RuntimeException) {
        throw (RuntimeException) savedException;
      } else {
        throw new RuntimeException(savedException);
      }
    }
  }
  
  /**
   * This is a Template Pattern hook method that should be overridden by subclasses of this test class to provide
   * additional cleanup at the end of the test class if any additional was set up above in the beforeClass() method.
   */
  protected void afterClass() throws Exception {
    // There is nothing to do here, but maybe subclasses will find something...
  }
  
  /**
   * Allows setting the level on loggers during the test.
   */
  protected void setLoggerLevel(Logger loggerParam, String level) {
    // The manager records the change so it can be undone after the method or class.
    getLoggerChangesManager().setLoggerLevel(loggerParam, LogLevel.valueOf(level.toUpperCase()));
  }
  
  /**
   * Adds an appender to a logger.
   * 
   */
  protected void addLoggingAppender(Logger loggerParam, AppenderSkeleton appenderSkeleton) {
    // The appender is registered through the manager so that it can be removed during teardown.
    getLoggerChangesManager().addAppender(loggerParam, record -> appenderSkeleton.doAppend(new LoggingEvent(record.getLoggerName(),
        org.apache.log4j.Logger.getLogger(record.getLoggerName()), Level.toLevel(record.getLevel().name()), record.getMessage(), record.getThrown())));
  }
  
  /**
   * Starts capturing Log events into a List so they can be examined by a test to verify the
   * correct messages were logged.
   * 
   */
  protected List<LoggerCapturedEvent> startLogCapture(Logger loggerParam) {
    final CapturingLogger capture = getLoggerChangesManager().startLogCapture(loggerParam);
    // The list that is returned fills up as events are logged, until the manager stops the
    // capture.
    return new AbstractList<LoggerCapturedEvent>() {
      public LoggerCapturedEvent get(int index) {
        LogRecord record = capture.getCapturedEvents().get(index);
        return new LoggerCapturedEventImpl(String.valueOf(record.getLevel()), record.getMessage(), record.getThrown() == null ? null : String.valueOf(record.getThrown()));
      }

      public int size() {
        return capture.capturedEventsSize();
      }
    };
  }
  
  /**
   * Returns the app name of this test.
   */
  @Deprecated
  public abstract String getAppName();
  
  /**
   * Returns the full app name of this test.
   * 
   */
  @Deprecated
  public abstract String getFullAppName();
  
}
