/*
 * Finds Gosu test classes by walking test directories for files named like FooTest.gs or
 * FooTest12.gs. It resolves each file to a type through the Gosu type system and then either adds
 * it directly to the JUnit suite or wraps it into a test set, which a split later turns into suite
 * entries. Files are scanned before subpackages, both in sorted order, so the order is stable. A
 * type that fails to load or build does not stop the scan; it becomes a
 * TestInitializationFailureTest entry. Test annotations are also read to report full, partial or
 * no annotation and to build result metadata.
 */
package com.elnovio.testharness;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.pl.system.gosu.GosuPluginContainer;

import gw.api.test.TestClass;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IAnnotatedFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.test.ITestMetadata;
import gw.test.Suite;
import gw.test.TestClassUtil;
import gw.test.TestMetadata;
import gw.testharness.DoNotRunInHarness;
import gw.testharness.IncludeInTestResults;
import gw.testharness.KnownBreakCondition;
import gw.testharness.KnownBreakDatabase;
import gw.testharness.KnownBreakProduct;
import gw.testharness.v3.PLTestClassUtil;
import gw.testharness.v3.TypeSystemInitializer;
import gw.util.Pair;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * {@code GosuAwareSuiteUtil} allows one to write test suites for Gosu components. A {@code GosuAwareSuiteUtil}'s main
 * function is to scan the test directories to find matching Gosu test classes (files matching "*Test.gs" or
 * "*Test&lt;digits&gt;.gs").
 * <p/>
 * {@code GosuAwareSuiteUtil} supports Gosu tests as well as Gosu annotations.
 * <p>
 */

public class GosuAwareSuiteUtil extends SuiteUtil {

  /**
   * When true, classes excluded from the harness, by subtype or by the DoNotRunInHarness
   * annotation, are still collected.
   */
  private boolean _notInHarness = false;
  /**
   * When true, the package scan keeps only v3 TestClass types and groups them into one Suite. When
   * false, it keeps only the other types and adds each one separately.
   */
  private boolean _runV3TestsOnlyInPkg = false;

  public void setRunV3TestsOnlyInPkg(boolean runV3TestsOnlyInPkg) {
    _runV3TestsOnlyInPkg = runV3TestsOnlyInPkg;
  }

  public void setNotInHarness(boolean notInHarness) {
    _notInHarness = notInHarness;
  }

  /**
   * Search through test directories for Gosu test classes and add them to the suite.
   */
  protected void addGosuPackageToSuite(List<File> rootTestDirs, TestTypeFilter filter) {
    // Each root is scanned from the unnamed package, with subpackages included.
    for (File rootTestDir : rootTestDirs) {
      addGosuPackageToSuite(rootTestDir, "", true, filter);
    }
  }

    public void addPackageToSuite(String packageName, boolean testSubPackages, TestTypeFilter filter) {
      List<File> rootTestDirs = getDefaultTestDirsForProduct();
      // Runs once, before any directory is scanned; the hook here does nothing.
      registerGosuRepositories();
      for (final File rootTestDir : rootTestDirs) {
        addGosuPackageToSuite(rootTestDir, packageName, testSubPackages, filter);
      }
    }

  public void registerGosuRepositories() {
  }

  /**
   * A null filter keeps every type that otherwise matches.
   */
  public void addGosuPackageToSuite(File classesDir, String packageName, boolean testSubPackages) {
    addGosuPackageToSuite(classesDir, packageName, testSubPackages, null);
  }

  /**
   * Collects candidates in mixed mode, which accepts any TEST_CASE_ALL_ROOT_CLASS subtype, then
   * routes them by whether they are TestClass types. Errors caught here are appended after this
   * package's tests.
   */
  private void addGosuPackageToSuite(final File classesDir, String packageName, boolean testSubPackages, TestTypeFilter filter) {
    List<IType> typesToAdd = new ArrayList<IType>();
    List<Pair<String, Throwable>> initErrors = new ArrayList<Pair<String, Throwable>>();
    // A missing or non-directory package returns false, and nothing is added, not even errors.
    if (!getTypesInPackage(classesDir, packageName, filter, testSubPackages, typesToAdd, initErrors, true)) {
      return;
    }
    // Built from the first TestClass type and its default environment. Later types join only if
    // their default environment has the same class.
    Suite adhocV3Suite=null;
    for (IType type : typesToAdd) {
      try {
          if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TestClass.class), type)) {
              if (_runV3TestsOnlyInPkg) {
                  if(adhocV3Suite == null) {
                      adhocV3Suite = new Suite().withTest(type).withTestEnvironment(TestClassUtil.createTestClass(type).createDefaultEnvironment());
                  } else if(adhocV3Suite.getTestEnvironment().getClass() == TestClassUtil.createTestClass(type).createDefaultEnvironment().getClass()){
                      adhocV3Suite.withTest(type);
                  } else {
                      throw new IllegalArgumentException("Could not add "+type+": different test environment detected");
                  }
              }
          } else {
              if (!_runV3TestsOnlyInPkg) {
                  addTypeToSuite(type);
              }
          }
      } catch (Throwable t) {
        // Any failure for one type, including an environment mismatch, is recorded under the
        // type's name, and the loop goes on.
        initErrors.add(new Pair(type.getName(), t));
      }
    }
      // The grouped suite's tests are added only once, after every type has been examined.
      if (_runV3TestsOnlyInPkg&&adhocV3Suite!=null) {
          addTestWrapperToSuite(adhocV3Suite);
      }
    for (Pair<String, Throwable> initError : initErrors) {
      addTest(new TestInitializationFailureTest(initError.getFirst(), initError.getSecond()));
    }
  }

    /**
     * Copies each top-level test of the given Suite into this suite in order; null adds nothing.
     */
    public void addTestWrapperToSuite(Suite testsuite)  {
        if (testsuite != null) {
            for (int i = 0; i < testsuite.testCount(); i++) {
				Test junitWrapper = testsuite.testAt(i);
                addTest(junitWrapper);
            }
        }
    }



    /**
     * Without mixed mode, only TEST_CASE_ROOT_CLASS subtypes are accepted.
     */
    public boolean getTypesInPackage(final File classesDir, String packageName, TestTypeFilter filter, boolean testSubPackages,
      List<IType> typesToAdd, List<Pair<String, Throwable>> initErrors) {
    return getTypesInPackage(classesDir, packageName, filter, testSubPackages, typesToAdd, initErrors, false);
  }

  /**
   * Returns false only when the starting package directory is absent; results of recursive calls
   * are ignored. Matching types go to typesToAdd and lookup failures go to initErrors, and both
   * lists are shared across the recursion.
   */
  public boolean getTypesInPackage(final File classesDir, String packageName, TestTypeFilter filter, boolean testSubPackages,
      List<IType> typesToAdd, List<Pair<String, Throwable>> initErrors, boolean isMixedTestsMode) {
    // A dotted package maps to nested directories; for example, a.b under root R gives R/a/b. An
    // empty name means the root itself.
    File packageDir = packageName.length() == 0 ? classesDir : new File(classesDir, packageName.replace('.', File.separatorChar));
    if (!packageDir.exists() || !packageDir.isDirectory()) {
      return false;
    }

    String[] classFiles = packageDir.list(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // Accepts FooTest.gs or FooTest12.gs, but not FooTests.gs.
        return name.matches(".*Test(\\d)*\\.gs");
      }
    });

    // Sorting fixes the order, because File.list guarantees none.
    Arrays.sort(classFiles);
    if (packageName.length() > 0) {
      // The dot is added once here, so both class names and subpackage names below build on it.
      packageName += ".";
    }
    for (String classFile : classFiles) {
      // For example, file FooTest2.gs in package a.b gives a.b.FooTest2.
      final String className = packageName + classFile.substring(0, classFile.length() - ".gs".length());
      try {
        final IType classInPackage = TypeSystem.getByFullName(className);
        // A type is kept when it is a subtype of the root for the current mode and is concrete. It
        // must also not be excluded from the harness, unless _notInHarness is set.
        if (((!isMixedTestsMode && TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TEST_CASE_ROOT_CLASS), classInPackage))
                || (isMixedTestsMode && TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TEST_CASE_ALL_ROOT_CLASS), classInPackage)))
                && (_notInHarness
                || (!TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TEST_CASE_DO_NOT_RUN_IN_HARNESS), classInPackage)
                && !hasAnnotation(classInPackage, DoNotRunInHarness.class)))
            && !classInPackage.isAbstract()) {
					if (filter == null || filter.shouldIncludeType(classInPackage)) {
            typesToAdd.add(classInPackage);
          }
        }
      } catch (Throwable t) {
        // A type that fails to load is recorded, and the scan continues with the next file.
        initErrors.add(new Pair(className, t));
      }
    }
    // Subpackages are scanned after this package's own files, in sorted order, and each adds to
    // the same lists.
    if (testSubPackages) {
      String[] subdirectories = packageDir.list(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return new File(dir, name).isDirectory();
        }
      });
      Arrays.sort(subdirectories);
      for (String subdirectory : subdirectories) {
        getTypesInPackage(classesDir, packageName + subdirectory, filter, testSubPackages, typesToAdd, initErrors, isMixedTestsMode);
      }
    }
    return true;
  }

  static boolean hasAnnotation(IType classInPackage, Class<? extends Annotation> aClass) {
    // True when TestingFrameworkUtil finds the annotation for this type.
    return TestingFrameworkUtil.getTestAnnotation(classInPackage, aClass) != null;
  }

  /**
   * Result of checkAnnotation: the whole class (or the method's class) is annotated, only some
   * methods are, or nothing is.
   */
  public static enum AnnotatedStatus {
    FULL,
    PARTIAL,
    NONE
  }
  /**
   * For a method, returns FULL if the method or its owning class has the annotation, else NONE;
   * PARTIAL is never returned for a method. For any other feature, the owning class decides: FULL
   * if the class has the annotation, PARTIAL if at least one of its methods does, else NONE.
   */
  public static AnnotatedStatus checkAnnotation(IAnnotatedFeatureInfo test, Class annotationClass) {
    if (test instanceof IMethodInfo) {
      if (test.hasAnnotation(TypeSystem.get(annotationClass))
          || TestingFrameworkUtil.getTestAnnotation(test.getOwnersType(), annotationClass) != null) {
        return AnnotatedStatus.FULL;

      }
      return AnnotatedStatus.NONE;
    } else {
      IType testClass = test.getOwnersType();
      // Check whether the entire test class is annotated with the annotation
      if (hasAnnotation(testClass, annotationClass)) {
        return AnnotatedStatus.FULL;
      } else {
        // Check whether one or more of the methods of the test class are annotated with the annotation
        boolean anyMethodAnnotated = false;
        for (IMethodInfo methodInfo : testClass.getTypeInfo().getMethods()) {
          if (methodInfo.hasAnnotation(TypeSystem.get(annotationClass))) {
            anyMethodAnnotated = true;
            break;
          }
        }
        return anyMethodAnnotated ? AnnotatedStatus.PARTIAL : AnnotatedStatus.NONE;
      }
    }
  }

  /**
   * Generates the test suite based on the configured settings (by subclass) and returns the TestSuite
   *
   * @return {@code TestSuite}
   */
  @Override
  public TestSuite getTestSuite() {
    return super.getTestSuite();
  }

  /**
   * Adds the tests of the current split of the test set to the suite
   */
  @Override
  protected void createSplitSuite() {
    // Each wrapper in the current split is routed by what it holds: a ready JUnit Test, a Gosu
    // type, or anything else, which is treated as a Java class. Each entry's class or name is
    // printed to standard output as it is added.
    for(ITestWrapper testWrapper : _split.split(testSet)) {
      Object test = testWrapper.getTest();
      if (test instanceof Test) {
        System.out.println(test.getClass());
        addTest((Test) test);
      } else if (test instanceof IType) {
        System.out.println(((IType) test).getName());
        addTypeToSuite((IType) test);
      } else {//Class
        System.out.println(test);
        addClassToSuite((Class ) test);
      }
    }
  }

  public void addTypeToSuite(String type, String... methods) {
    addTypeToSuite(TypeSystem.getByFullName(type), methods);
  }

  /**
   * A type with a suite() method contributes that method's Test; otherwise a GosuTestSuite is
   * built for the named methods. Any failure becomes a TestInitializationFailureTest under the
   * type's name.
   */
  public void addTypeToSuite(IType type, String... methods) {
    CURRENT_CLASS_BEING_ADDED = type.getName();
    try {
      IMethodInfo suiteMethod = type.getTypeInfo().getMethod("suite");
      if (suiteMethod != null) {
        // The return type must equal Test exactly, so a declared return type of TestSuite is
        // rejected.
        if (!TypeSystem.get(Test.class).equals(suiteMethod.getReturnType())) {
          throw new IllegalArgumentException("Could not run " + type + ": suite() method must return a Test object");
        }
        // Called with no instance.
        Test test = (Test) suiteMethod.getCallHandler().handleCall(null);
        if (test instanceof TestSuite) {
          TestSuite suite = (TestSuite) test;
          Test lastTest = getLastTestInSuite(suite);
          // If the returned suite ends in an AbstractTest, that test is marked as not last in the
          // suite.
          if (lastTest instanceof AbstractTest) {
            ((AbstractTest) lastTest).setLastInGWSuite(false);
          }
        }
        addTest(test);
      } else {
        addTestSuite(type, methods);
      }
    } catch (Throwable t) {
      addTest(new TestInitializationFailureTest(type.getName(), t));
    }
  }

  /**
   * A null suite adds nothing. A suite with a warning is replaced by a failure entry carrying that
   * warning, so its tests are not added.
   */
  public void addTestSuite(IType testClass, String... methods) {
    GosuTestSuite test = GosuTestSuite.createSuite(testClass, methods);
    if (test != null) {
      Throwable warning = test.getTestSuiteWarning();
      if (warning != null) {
        addTest(new TestInitializationFailureTest(testClass.getName(), warning));
      } else {
        addTest(test);
      }
    }
  }

  /**
   * Same checks as the non-method branch of checkAnnotation, returning true wherever that branch
   * would return FULL or PARTIAL.
   */
  public static boolean hasAnnotationOnClassOrItsMethods(IType testClass, Class<? extends Annotation> annotationClass) {
    // Check whether the entire test class is annotated with the annotation
    if (TestingFrameworkUtil.getTestAnnotation(testClass, annotationClass) != null) {
      return true;
    } else {
      // Check whether one or more of the methods of the test class are annotated with the annotation
      for (IMethodInfo methodInfo : testClass.getTypeInfo().getMethods()) {
        if (methodInfo.hasAnnotation(TypeSystem.get(annotationClass))) {
          return true;
        }
      }
      return false;
    }
  }

  static Collection<ITestMetadata> getTestClassMetadata(IType testClass) {
    return getTestMetadata(testClass.getTypeInfo().getAnnotations());
  }

  static Collection<ITestMetadata> getTestMethodMetadata(IMethodInfo testMethod) {
    return getTestMetadata(testMethod.getAnnotations());
  }

  /**
   * Splits annotations into metadata (annotations whose own type is marked IncludeInTestResults),
   * keyed by type name, and known-break filters, keyed by annotation class name. PLTestClassUtil
   * then trims the metadata map using the filters, and each remaining entry becomes a
   * TestMetadata. A later annotation with the same key replaces an earlier one.
   */
  private static Collection<ITestMetadata> getTestMetadata(List<IAnnotationInfo> annotations) {
    HashMap<String, IAnnotationInfo> metadata = new HashMap<String, IAnnotationInfo>();
    HashMap<String, IAnnotationInfo> filters = new HashMap<String, IAnnotationInfo>();
    for (IAnnotationInfo ai : annotations) {
      if (isMetaAnnotationInfo(ai)) {
        Annotation a = (Annotation) ai.getInstance();
        metadata.put(ai.getType().getName(), ai);
      }
      else if(isFilterAnnotationInfo(ai)) {
        Annotation a = (Annotation) ai.getInstance();
        filters.put(a.annotationType().getName(), ai);
      }
    }

    Set<ITestMetadata> set = new HashSet<ITestMetadata>();
    PLTestClassUtil.filterNonapplicableAnnotationInfos(metadata, filters);
    for (IAnnotationInfo annotation : metadata.values()) {
      set.add(new TestMetadata(annotation));
    }
    return set;
  }

  /**
   * True when the annotation's own type carries IncludeInTestResults, matched by class name.
   */
  private static boolean isMetaAnnotationInfo(IAnnotationInfo ai) {
    boolean isMetadata = false;
    for (IAnnotationInfo a : ai.getType().getTypeInfo().getAnnotations()) {
      if (a.getName().equals(IncludeInTestResults.class.getName())) {
        isMetadata = true;
        break;
      }
    }
    return isMetadata;
  }

  /**
   * Only the three known-break annotations count as filters, matched by name.
   */
  private static boolean isFilterAnnotationInfo(IAnnotationInfo ai) {
    return ai.getName().equals(KnownBreakDatabase.class.getName()) ||
           ai.getName().equals(KnownBreakProduct.class.getName()) ||
           ai.getName().equals(KnownBreakCondition.class.getName());
  }

  /**
   * The default roots are the directories resolved from the Gosu test directory config key, copied
   * into a new mutable list.
   */
  protected List<File> getDefaultTestDirsForProduct() {
    List<File> files = new ArrayList<File>();
    files.addAll(Arrays.asList(CommonsConfigResourceKeys.GOSU_TEST_DIR.getDir().resolve()));
    return files;
  }


  /**
   * Search through root test directories for matching Gosu classes and add them to the testSet.
   */
  public void addGosuPackagesToSet(List<File> testDirectories, TestTypeFilter filter) {
    // Each root is scanned from the unnamed package with subpackages, filling testSet rather than
    // the suite.
    for (File rootTestDir : testDirectories) {
      addGosuPackageToSet(rootTestDir, "", true, filter);
    }
  }

  /**
   * Follows the same rules as getTypesInPackage without mixed mode. The difference is that each
   * match is wrapped into testSet and each failure is reported through addTestSuiteError rather
   * than collected.
   */
  private void addGosuPackageToSet(File classesDir, String packageName, boolean testSubPackages, TestTypeFilter filter) {
    File packageDir = packageName.length() == 0 ? classesDir : new File(classesDir, packageName.replace('.', File.separatorChar));
    if (!packageDir.exists() || !packageDir.isDirectory()) {
      return;
    }

    String[] classFiles = packageDir.list(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.matches(".*Test(\\d)*\\.gs");
      }
    });

    Arrays.sort(classFiles);
    if (packageName.length() > 0) {
      packageName += ".";
    }
    for (int i = 0; i < classFiles.length; i++) {
      final String className = packageName + classFiles[i].substring(0, classFiles[i].length() - ".gs".length());

      try {
        final IType classInPackage = TypeSystem.getByFullName(className);
        if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TEST_CASE_ROOT_CLASS), classInPackage)
                && (_notInHarness
                    || (!TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TEST_CASE_DO_NOT_RUN_IN_HARNESS), classInPackage)
                        && !hasAnnotation(classInPackage, DoNotRunInHarness.class)))
            && !classInPackage.isAbstract()) {

					if (filter == null || filter.shouldIncludeType(classInPackage)) {
            addTypeToSet(classInPackage);
          }
        }
      } catch (Throwable t) {
        // The failing class is reported, and the scan continues with the next file.
        addTestSuiteError(className, t);
      }
    }
    if (testSubPackages) {
      String[] subdirectories = packageDir.list(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return new File(dir, name).isDirectory();
        }
      });
      Arrays.sort(subdirectories);
      for (int i = 0; i < subdirectories.length; i++) {
        addGosuPackageToSet(classesDir, packageName + subdirectories[i], testSubPackages, filter);
      }
    }
  }

  private void addTypeToSet(IType classInPackage) {
    testSet.add(new TestTypeWrapper(classInPackage));
  }


  /**
   * Resolves the fully qualified name and adds the whole type, with no method list.
   */
  public void addTypeToSuite(String typeFQN) {
    addTypeToSuite(TypeSystem.getByFullName(typeFQN));
  }

  public void addTypeToSuite(Class javaTest) {
    addClassToSuite(javaTest);
  }

  /**
   * Restores the Java class path, initializes the type system, then sets the Gosu plugin container
   * as this thread's context class loader and returns it.
   */
  static public ClassLoader initGosu() {
    ClasspathHelper.restoreJavaClassPath();
    TypeSystemInitializer.initializeTypeSystem();
    Thread.currentThread().setContextClassLoader(GosuPluginContainer.instance());
    return GosuPluginContainer.instance();
  }
}
