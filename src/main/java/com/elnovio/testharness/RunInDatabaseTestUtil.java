package com.elnovio.testharness;

import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.Version;

import gw.lang.reflect.IAnnotatedFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.testharness.DatabaseForTest;
import gw.testharness.RunInDatabase;
import gw.util.concurrent.LockingLazyVar;

import java.util.List;

/**
 * Utility for dealing with {@link gw.testharness.RunInDatabase} annotations.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class RunInDatabaseTestUtil {

  public static final String PROP_ENABLE_STRICT_DBTYPE_CHECKING = "gw.enable.strict.dbtype.checking";

  /**
   * Whether to check that {@link NewTestElnovioSuite#getCurrentDB()} matches the database type actually
   * connected via {@link DatabaseDependencies}.
   * <p/>
   * If the system property named {@link #PROP_ENABLE_STRICT_DBTYPE_CHECKING} is set, its boolean value decides.
   * Otherwise the check is enabled when the module path contains the application's test module.
   */
  private static final LockingLazyVar<Boolean> _enableStrictDBTypeChecking = new LockingLazyVar<Boolean>() {
    @Override
    protected Boolean init() {
      // Only the property being set matters here. When it is set, its value decides even if that
      // value is false.
      if (System.getProperty(PROP_ENABLE_STRICT_DBTYPE_CHECKING) != null) {
        return Boolean.getBoolean(PROP_ENABLE_STRICT_DBTYPE_CHECKING);
      }
      String testModuleName = Version.getAppCode() + "-test";
      // The test module's name is the app code followed by "-test".
      return ResourceLocatorFinder.get().getModulePath().stream().map(Module::getName).anyMatch(testModuleName::equals);
    }
  };

  private RunInDatabaseTestUtil() {
    // Private constructor: all access via static methods
  }

  /**
   * Used to disable suite level filtering when running tests on all databases. Any test that
   * does not have a RunInDatabase annotation will otherwise be filtered out on all non-h2 databases.
   */
  public static boolean RUN_ON_ALL_DATABASE_TYPES = false;

  /**
   * Determine whether the test should be run for the current {@link DatabaseForTest} which is
   * defined by {@link NewTestElnovioSuite#getCurrentDB()}.  The annotation must be applied to the provided test class.
   *
   * @param testClass {@link Class} of the test to check against {@link NewTestElnovioSuite#getCurrentDB()}.
   * @return {@code boolean} representing whether this test should be run against the database defined
   * by {@link NewTestElnovioSuite}
   * @see #shouldIncludeForDB(IType)
   */
  public static boolean shouldIncludeForDB(Class testClass) {
    RunInDatabase dbAnnotation = (RunInDatabase) testClass.getAnnotation(RunInDatabase.class);
    DatabaseForTest currentDB = NewTestElnovioSuite.getCurrentDB();

    if (dbAnnotation == null) {
      // without the annotation, run only on h2, unless RUN_ON_ALL_DATABASE_TYPES is set
      return RUN_ON_ALL_DATABASE_TYPES || currentDB.equals(DatabaseForTest.h2);
    } else {
      DatabaseForTest[] databases = dbAnnotation.value();
      for (DatabaseForTest database : databases) {
        if (requestedDatabaseMatchesConfigured(database, currentDB)) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Determine whether the test should be run for the current {@link DatabaseForTest} which is
   * defined by {@link NewTestElnovioSuite#getCurrentDB()}.  The annotation must be applied to the provided test class.
   *
   * @param testClass {@link IType} - The type representing a test case object.
   * @return {@code boolean} representing whether this test should be run against the database defined
   * by {@link NewTestElnovioSuite}
   * @see #shouldIncludeForDB(Class)
   */
  public static boolean shouldIncludeForDB(IType testClass) {
    IType runInDatabaseType = TypeSystem.get(RunInDatabase.class);
    List<IAnnotationInfo> annotationInfos;

    // Annotations declared on the type itself take precedence. Only when there are none are
    // inherited ones used.
    if (testClass.getTypeInfo().hasDeclaredAnnotation(runInDatabaseType)) {
      List<IAnnotationInfo> declaredAnnotations = testClass.getTypeInfo().getDeclaredAnnotations();
      annotationInfos = IAnnotatedFeatureInfo.ANNOTATION_HELPER.getAnnotationsOfType(runInDatabaseType, declaredAnnotations);
    } else {
      annotationInfos = testClass.getTypeInfo().getAnnotationsOfType(runInDatabaseType);
    }

    DatabaseForTest currentDB = NewTestElnovioSuite.getCurrentDB();
    if (annotationInfos == null || annotationInfos.size() == 0) {

      // without the annotation, run only on h2, unless RUN_ON_ALL_DATABASE_TYPES is set
      return RUN_ON_ALL_DATABASE_TYPES || currentDB.equals(DatabaseForTest.h2);
    } else {
      for (IAnnotationInfo annotationInfo : annotationInfos) {
        // Several RunInDatabase annotations may apply; a match in any one of them includes the
        // test.
        RunInDatabase dbAnnotation = (RunInDatabase) annotationInfo.getInstance();
        DatabaseForTest[] databases = dbAnnotation.value();
        for (DatabaseForTest database : databases) {
          if (requestedDatabaseMatchesConfigured(database, currentDB)) {
            return true;
          }
        }
      }

      return false;
    }
  }

  /**
   * Determines if the locally configured DB is what is requested in {@link gw.testharness.RunInDatabase#value()}.
   * <p/>
   * See reference to {@link #shouldIncludeForDB(Class)} and {@link #shouldIncludeForDB(IType)}
   *
   * @param requestedDB   {@link DatabaseForTest} - Database Type specified by value provided in {@link RunInDatabase#value()}
   * @param configuredDB  {@link DatabaseForTest} - The type of database configured in NewTestElnovioSuite
   * @return {@code boolean} used by {@link #shouldIncludeForDB(IType)} and {@link #shouldIncludeForDB(Class)}
   * to determine whether or not that test case should be run.
   */
  private static boolean requestedDatabaseMatchesConfigured(DatabaseForTest requestedDB, DatabaseForTest configuredDB) {
    // PRODUCTION means any database except h2, and ALL means every database.
    if (requestedDB == configuredDB ||
        requestedDB == DatabaseForTest.ALL ||
        (requestedDB == DatabaseForTest.PRODUCTION && configuredDB != DatabaseForTest.h2)) {
      return true;
    } else if (requestedDB == DatabaseForTest.oracle) {
      // "oracle" covers every variant whose name starts with "oracle", except oracleascii, which
      // must be requested by name.
      return configuredDB.toString().startsWith("oracle") && configuredDB != DatabaseForTest.oracleascii;
    }

    return false;
  }

  /**
   * When {@link #_enableStrictDBTypeChecking} is enabled, this method will compare the current
   * {@link DatabaseForTest} to the {@link DBType} configured with {@link DatabaseDependencies}.
   * <p/>
   * If there is a mismatch, this method will throw an {@link IllegalStateException}.
   */
  public static void maybeVerifyDatabaseType() {
    // The check is skipped when no database configuration is present.
    if (_enableStrictDBTypeChecking.get() && DatabaseDependencies.getDatabaseConfiguration() != null) {
      DatabaseForTest requestedDB = NewTestElnovioSuite.getCurrentDB();
      DBType actualDB = DBType.getCurrentType();

      if (!requestedDatabaseMatchesActual(requestedDB, actualDB)) {
        throw new IllegalStateException("Wrong database for test.  Expected " + requestedDB + " but actual database is " + actualDB);
      }
    }
  }

  /**
   * Whether the requested DatabaseForTest matches the actual DBType
   *
   * @see #maybeVerifyDatabaseType
   */
  private static boolean requestedDatabaseMatchesActual(DatabaseForTest requestedDB, DBType actualDB) {
    switch (requestedDB) {
      case oracle:
      case oracleascii:
      case oracle19c:
        return actualDB == DBType.ORACLE;

      case sqlserver:
      case sqlserveruni:
      case sqlserver2019:
      case sqlserver2019uni:
        return actualDB == DBType.SQL_SERVER;

      case h2:
        return actualDB == DBType.H2;

      case PRODUCTION:
        return actualDB != DBType.H2;

      // Requested types not listed here, such as ALL, always pass.
      default:
        return true;


    }
  }
}
