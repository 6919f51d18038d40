// Stand-in for the platform's suite of its test framework: test class types run in one environment.
package gw.test;

import gw.api.test.TestClass;
import gw.fs.FileFactory;
import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Predicate;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * The tests are the types added with withTest or, without any, the test classes (named *Test or *Test&lt;digits&gt;)
 * found in the directories of the class path and of the class search path that pass every file and type filter.
 * They run in the suite's environment, or each class in its own default one when the suite's environment is
 * dynamically determined (with the fast finder one environment of a class serves the following classes of the
 * same environment class).
 */
public class Suite<T extends Suite<T>> extends TestSuite {
  private TestEnvironment _testEnvironment;
  /** The modules whose source entries the class search path keeps; none means all (PLSuite reads it). */
  private final List<String> _modules = new ArrayList<String>();
  private final List<Predicate<IType>> _typeFilters = new ArrayList<Predicate<IType>>();
  private final List<Predicate<IFile>> _fileFilters = new ArrayList<Predicate<IFile>>();
  private boolean _fastTestEnvironmentFinder;
  private boolean _found;

  public T withTest(IType type) {
    _found = true;
    addTest(TestClassHelper.createTestSuite(((IJavaType) type).getBackingClass(),
            TestSpec.extractTestMethods(((IJavaType) type).getBackingClass())));
    return (T) this;
  }

  public T withTestEnvironment(TestEnvironment testEnvironment) {
    _testEnvironment = testEnvironment;
    return (T) this;
  }

  public TestEnvironment getTestEnvironment() {
    return _testEnvironment;
  }

  public T withTestTypeFilter(Predicate<IType> filter) {
    _typeFilters.add(filter);
    return (T) this;
  }

  public T withIFileFilter(Predicate<IFile> filter) {
    _fileFilters.add(filter);
    return (T) this;
  }

  public T fastTestEnvironmentFinder() {
    _fastTestEnvironmentFinder = true;
    return (T) this;
  }

  /** The directories searched for script classes besides the class path: the source path of the module. */
  protected List<IDirectory> createDefaultGosuClassSearchPath() {
    return new ArrayList<IDirectory>(TypeSystem.getCurrentModule().getSourcePath());
  }

  private synchronized void findTests() {
    if (_found) {
      return;
    }
    _found = true;
    if (_testEnvironment != null) {
      _testEnvironment.initializeTypeSystem();
    }
    List<IDirectory> roots = new ArrayList<IDirectory>();
    for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
      if (!entry.isEmpty() && new File(entry).isDirectory()) {
        roots.add(FileFactory.instance().getIDirectory(new File(entry)));
      }
    }
    roots.addAll(createDefaultGosuClassSearchPath());
    TreeMap<String, IFile> files = new TreeMap<String, IFile>();
    for (IDirectory root : roots) {
      collect(root, "", files);
    }
    for (String name : files.keySet()) {
      IType type = TypeSystem.getByFullNameIfValid(name);
      Test test = null;
      try {
        if (type instanceof IJavaType && isTestClass(((IJavaType) type).getBackingClass()) && accepts(type)) {
          List<String> methods = TestSpec.extractTestMethods(((IJavaType) type).getBackingClass());
          test = methods.isEmpty() ? null : TestClassHelper.createTestSuite(((IJavaType) type).getBackingClass(), methods);
        }
      } catch (RuntimeException | LinkageError e) {
        test = warning("Could not add " + name + ": " + e);
      }
      if (test != null) {
        addTest(test);
      }
    }
  }

  private void collect(IDirectory dir, String pkg, TreeMap<String, IFile> files) {
    if (!dir.exists()) {
      return;
    }
    for (IFile file : dir.listFiles()) {
      String fileName = file.getName();
      if (fileName.matches("[^$]*Test\\d*\\.(class|gs)") && !files.containsKey(pkg + stripExtension(fileName))) {
        boolean accepted = true;
        for (Predicate<IFile> filter : _fileFilters) {
          accepted = accepted && filter.test(file);
        }
        if (accepted) {
          files.put(pkg + stripExtension(fileName), file);
        }
      }
    }
    for (IDirectory sub : dir.listDirs()) {
      collect(sub, pkg + sub.getName() + ".", files);
    }
  }

  private static String stripExtension(String fileName) {
    return fileName.substring(0, fileName.lastIndexOf('.'));
  }

  private static boolean isTestClass(Class cls) {
    return TestCase.class.isAssignableFrom(cls) && Modifier.isPublic(cls.getModifiers())
            && !Modifier.isAbstract(cls.getModifiers()) && cls.getEnclosingClass() == null;
  }

  private boolean accepts(IType type) {
    for (Predicate<IType> filter : _typeFilters) {
      if (!filter.test(type)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int countTestCases() {
    findTests();
    return super.countTestCases();
  }

  @Override
  public int testCount() {
    findTests();
    return super.testCount();
  }

  @Override
  public Test testAt(int index) {
    findTests();
    return super.testAt(index);
  }

  @Override
  public Enumeration<Test> tests() {
    findTests();
    return super.tests();
  }

  @Override
  public void run(TestResult result) {
    findTests();
    if (_testEnvironment == null || !_testEnvironment.isDynamicallyDeterminedEnvironment()) {
      runInEnvironment(_testEnvironment, 0, testCount(), result);
      return;
    }
    int start = 0;
    while (start < testCount()) {
      TestEnvironment environment = defaultEnvironment(start);
      int end = start + 1;
      while (_fastTestEnvironmentFinder && end < testCount() && environment != null
              && sameClass(environment, defaultEnvironment(end))) {
        end++;
      }
      runInEnvironment(environment, start, end, result);
      start = end;
    }
  }

  private static boolean sameClass(TestEnvironment environment, TestEnvironment other) {
    return other != null && other.getClass() == environment.getClass();
  }

  /** The default environment of the class of the test at the index, or none when it is no test class of this framework. */
  private TestEnvironment defaultEnvironment(int index) {
    Test test = testAt(index);
    if (test instanceof TestSuite && ((TestSuite) test).testCount() > 0 && ((TestSuite) test).testAt(0) instanceof TestClass) {
      return ((TestClass) ((TestSuite) test).testAt(0)).createDefaultEnvironment();
    }
    return null;
  }

  private void runInEnvironment(TestEnvironment environment, int start, int end, TestResult result) {
    if (environment != null) {
      environment.beforeTestSuite();
      gw.test.TestClass.EXECUTION_MANAGER.setEnvironment(environment);
    }
    try {
      for (int i = start; i < end && !result.shouldStop(); i++) {
        if (environment != null) {
          environment.runTest(testAt(i), result);
        } else {
          runTest(testAt(i), result);
        }
      }
    } finally {
      if (environment != null) {
        gw.test.TestClass.EXECUTION_MANAGER.setEnvironment(null);
        environment.afterTestSuite();
      }
    }
  }
}
