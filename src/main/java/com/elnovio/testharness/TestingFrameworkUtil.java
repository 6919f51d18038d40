/*
 * Finds the test-environment annotation on a test class, either through Java reflection on a Class
 * or through the Gosu type system on an IType. Three annotation kinds are looked up, and at most
 * one may be present; more than one throws. getAnnotation uses the type-system path when the type
 * system has started and Java reflection otherwise.
 */
package com.elnovio.testharness;

import gw.internal.gosu.parser.TypeSystemState;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.testharness.MultiAppTest;
import gw.testharness.RemoteAppTest;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import java.lang.annotation.Annotation;
import java.util.List;

public class TestingFrameworkUtil {

  private TestingFrameworkUtil() {
  }

  /**
   * Returns the one ServerTest, MultiAppTest or RemoteAppTest annotation on the class, or null if
   * none is present.
   */
  public static Annotation getTestEnvironmentAnnotation( Class testClass ) {
    Annotation serverTestAnnotation = testClass.getAnnotation(ServerTest.class);
    Annotation multiAppTestAnnotation = testClass.getAnnotation(MultiAppTest.class);
    Annotation remoteAppTestAnnotation = testClass.getAnnotation(RemoteAppTest.class);
    verifyOnlyOneTestEnvironmentAnnotation(serverTestAnnotation, multiAppTestAnnotation,
            remoteAppTestAnnotation);
    // Because the check above allows only one non-null annotation, this chain just picks whichever
    // one is present.
    Annotation annotation=serverTestAnnotation;
    if (annotation == null) {
      annotation=multiAppTestAnnotation;
      if (annotation == null) {
        annotation = remoteAppTestAnnotation;
      }
    }
    return annotation;
  }
  
  /**
   * Same lookup as the Class overload, but each annotation is read through the Gosu type info of
   * the type.
   */
  public static Annotation getTestEnvironmentAnnotation( IType testType ) {
    ServerTest serverTestAnnotation = getTestAnnotation( testType, ServerTest.class );
    MultiAppTest multiAppTestAnnotation = getTestAnnotation( testType, MultiAppTest.class );
    RemoteAppTest remoteAppTestAnnotation = getTestAnnotation( testType, RemoteAppTest.class );
    verifyOnlyOneTestEnvironmentAnnotation(serverTestAnnotation, multiAppTestAnnotation,
            remoteAppTestAnnotation);
    Annotation annotation=serverTestAnnotation;
    if (annotation == null) {
      annotation=multiAppTestAnnotation;
      if (annotation == null) {
        annotation = remoteAppTestAnnotation;
      }
    }
    return annotation;
  }
  
  public static <T extends Annotation> T getTestAnnotation( IType testType, Class<T> clazz ) {
    // The Java annotation class must have a matching type in the type system, or the lookup cannot
    // be made.
    IType type = TypeSystem.get(clazz);
    if (type == null) {
      throw new IllegalStateException("No type in typesystem for class: " + clazz);
    }
    List<? extends IAnnotationInfo> annotations = testType.getTypeInfo().getAnnotationsOfType(type);
    // When the type has several annotations of this kind, only the first one's instance is
    // returned; an empty or null list gives null.
    return (annotations == null || annotations.size() == 0) ? null : (T) annotations.get(0).getInstance();
  }

  public static <T extends Annotation> T getTestAnnotation( Class<?> testType, Class<T> annotationClass ) {
    return testType.getAnnotation(annotationClass);
  }

  public static <T extends Annotation> T getAnnotation( TestBase test, Class<T> clazz ) {
    // The intrinsic type is used only once the type system has started; before that, the
    // annotation is read from the test's Java class.
    if (TypeSystem.getState() == TypeSystemState.STARTED) {
      return getTestAnnotation( test.getTestInstanceIntrinsicType(), clazz );
    } else {
      return getTestAnnotation( test.getClass(), clazz );
    }
  }

  private static void verifyOnlyOneTestEnvironmentAnnotation(Object serverTestAnnotation, Object multiAppTestAnnotation, Object remoteAppTestAnnotation) {
    int count=0;
    if(serverTestAnnotation!=null) {
      count++;
    }
    if(multiAppTestAnnotation!=null) {
      count++;
    }
    if(remoteAppTestAnnotation!=null) {
      count++;
    }
    // Zero or one annotation is allowed; two or more stop the test with an error.
    if (count > 1) {
      throw new RuntimeException("A test may have only one of @ServerTest, @FireTest, @MultiAppTest, or @RemoteAppTest.");
    }
  }
}
