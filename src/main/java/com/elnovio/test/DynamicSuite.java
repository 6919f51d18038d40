/*
 * JUnit suite that finds its test classes at run time. It scans the setup class's package with
 * Guava ClassPath, including subpackages unless the setup class is marked NonRecursive. It loads
 * each top-level class and keeps those whose simple name ends in "Test" and that lack
 * NonUnitTestClass.
 */
package com.elnovio.test;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.util.Collection;

import javax.annotation.Nullable;

import org.junit.runners.Suite;
import org.junit.runners.model.InitializationError;

public class DynamicSuite extends Suite {
  public static final String TEST_CLASS_NAME_SUFFIX = "Test";

  /**
   * A static flag shared by every suite. It is true only until the first DynamicSuite finishes
   * construction.
   */
  static boolean isEntrySuite = true;

  public DynamicSuite(Class<?> setupClass) throws InitializationError {
    // Test classes are gathered before the superclass constructor runs, because Java requires the
    // super call first.
    super(setupClass, getTestClassesNew(setupClass, setupClass.isAnnotationPresent(NonRecursive.class)));
    isEntrySuite = false;
  }

  public static Class<?>[] getTestClassesNew(Class setupClass, final boolean nonRecursive) {
    ClassPath classPath;
    try {
      classPath = ClassPath.from(setupClass.getClassLoader());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    String packageName = setupClass.getPackage().getName();
    Collection<ClassPath.ClassInfo> classInfos;
    if (nonRecursive) {
      classInfos = classPath.getTopLevelClasses(packageName);
    } else {
      classInfos = classPath.getTopLevelClassesRecursive(packageName);
    }
    // Transform gives a lazy view, so toArray triggers the loading. Filter drops the nulls that
    // the transformer returns for non-test classes.
    Collection<Class<?>> classes = Collections2.filter(Collections2.transform(classInfos, new ClassInfoToTestClassTransformer()), Predicates.notNull());
    return classes.toArray(new Class[classes.size()]);
  }

  private static class ClassInfoToTestClassTransformer implements Function<ClassPath.ClassInfo, Class<?>> {
    @Override
    public @Nullable Class<?> apply(@Nullable ClassPath.ClassInfo input) {
      if (input == null) {
        return null;
      }
      Class<?> classToCheck;
      try {
        // Class.forName initializes each scanned class, running its static initializers. A class
        // that fails to load aborts the whole scan as a RuntimeException.
        classToCheck = Class.forName(input.getName());
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
      return isTestClass(classToCheck) ? classToCheck : null;
    }
  }

  private static boolean isTestClass(Class cls) {
    // For example, FooTest is kept, but TestFoo and a FooTest annotated NonUnitTestClass are
    // skipped.
    return cls.getSimpleName().endsWith(TEST_CLASS_NAME_SUFFIX) && !cls.isAnnotationPresent(NonUnitTestClass.class);
  }
}
