/*
 * Static helpers for tests. They call a private method by reflection, assert that a block throws a
 * given exception type, round-trip an object through Java serialization, drain an Iterator into a
 * List, and read the LogMessageParams that may sit in the first argument of a log record. Failures
 * are reported through JUnit Assert.fail, so a problem fails the calling test instead of throwing
 * a checked exception.
 */
package com.elnovio.testharness;

import gw.logging.LogRecord;
import gw.pl.logging.LogMessageParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import junit.framework.Assert;

public class TestUtil {
  /** call a private method.
   */
  public static Object invokePrivateMethod(Object o, String methodName, Object... params)
  {
    Assert.assertNotNull(o);
    Assert.assertNotNull(methodName);
    Assert.assertNotNull(params);
    Method[] methods = o.getClass().getDeclaredMethods();
    for(Method method : methods)
    {
      if (methodName.equals(method.getName())) {
        Class<?>[] classes=method.getParameterTypes();
        if (classes.length == params.length) {
          boolean notMatched = false;
          for (int i = 0; i != classes.length; i++) {
            // A primitive parameter type is wrapped to its box class first, so an Integer argument
            // matches an int parameter. A null argument matches any parameter type.
            if (params[i] != null && !MethodType.methodType(classes[i]).wrap().returnType().isAssignableFrom(params[i].getClass())) {
              notMatched = true;
              break;
            }
          }
          if (!notMatched) {
            try {
              method.setAccessible(true);
              return method.invoke(o, params);
            } catch (IllegalAccessException ex) {
              Assert.fail("IllegalAccessException accessing "+methodName);
            } catch (InvocationTargetException ite) {
              Assert.fail("InvocationTargetException accessing "+methodName);
            }
            return null;
          }
        }
      }
    }
    Assert.fail("Method '" + methodName + "' not found");
    return null;
  }

  /**
   * Runs the block and catches any Throwable. It passes if one was thrown whose class is expected
   * or a subclass of it. It fails if nothing was thrown or the type is different.
   */
  public static void checkForException(Runnable run, Class expected) {
    Throwable thrown = null;
    try {
      run.run();
    } catch (Throwable t) {
      thrown = t;
    }
    Assert.assertNotNull("\"" + expected.getName() + "\" never thrown", thrown);
    Assert.assertTrue("Thrown \"" + thrown.getClass().getName() + "\" doesn't match expected \"" + expected.getName() + "\".", expected.isAssignableFrom(thrown.getClass()));
  }

  /**
   * Writes the object and reads it back as a new object graph, which lets a test check that a type
   * survives serialization.
   */
  public static Object serializeAndDeserialize(Serializable object) throws IOException, ClassNotFoundException {
    return deserialize(serialize(object));
  }

  public static byte[] serialize(Serializable object) throws IOException {
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(256);
    ObjectOutputStream out = new ObjectOutputStream(bytesOut);
    out.writeObject(object);
    // The stream is closed before toByteArray so that any buffered object data is in the returned
    // bytes.
    out.close();
    return bytesOut.toByteArray();
  }
  
  public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
    ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
    ObjectInputStream in = new ObjectInputStream(bytesIn);
    return in.readObject();
  }

  public static <E> List<E> toList(Iterator<E> iterator) {
    List<E> ret = new ArrayList<E>();
    while (iterator.hasNext()) {
      ret.add(iterator.next());
    }
    return ret;
  }

  /**
   * Assumes first log message argument is a {@link LogMessageParams}. Throws if not.
   */
  @Nonnull
  public static Map<String, Object> getLogMessageParamsAsMapOrThrow( LogRecord record ) {
    // Turns the null from getLogMessageParamsAsMap into an IllegalArgumentException that names the
    // record.
    return Optional.ofNullable( getLogMessageParamsAsMap(record) ).orElseThrow(
        () -> new IllegalArgumentException(LogMessageParams.class.getSimpleName()
            + " is not the first argument in log record " + record) );
  }

  /**
   * Assumes first log message argument is a {@link LogMessageParams}. Returns null if not.
   */
  @Nullable
  public static Map<String, Object> getLogMessageParamsAsMap( LogRecord record ) {
    Object[] arguments = record.getEvent().getArgumentArray();
    // Returns null when there are no arguments or when the first argument is some other type.
    // Arguments after the first are never checked.
    if( arguments.length == 0 || !(arguments[0] instanceof LogMessageParams) ) {
      return null;
    }

    return ((LogMessageParams) arguments[0]).asMap();
  }

}
