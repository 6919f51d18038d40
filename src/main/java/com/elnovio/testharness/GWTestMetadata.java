/*
 * Turns a test annotation into metadata. The constructor records the annotation type's name and
 * calls each member the type declares on the annotation, storing member name to value as a string
 * in a sorted map. It also records whether the type is itself annotated DoNotRunTest. Values are
 * made into strings by the static toString helper.
 */
package com.elnovio.testharness;

import gw.test.ITestMetadata;
import gw.testharness.DoNotRunTest;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * The metadata a test annotation (one marked IncludeInTestResults) gives a test: the annotation's name, its members
 * as strings, and whether it keeps the test from running (annotations marked DoNotRunTest).
 */
public class GWTestMetadata implements ITestMetadata {
  private final String _name;
  /**
   * A TreeMap keeps the attributes in member-name order, so getAttributes and toString show the
   * same order whatever order getDeclaredMethods returns.
   */
  private final Map<String, String> _attributes = new TreeMap<String, String>();
  private final boolean _shouldNotRunTest;

  public GWTestMetadata(Annotation annotation) {
    Class<? extends Annotation> type = annotation.annotationType();
    _name = type.getName();
    for (Method member : type.getDeclaredMethods()) {
      try {
        _attributes.put(member.getName(), toString(member.invoke(annotation)));
      } catch (ReflectiveOperationException e) {
        // A member that cannot be read makes the metadata unusable, so the checked reflection
        // failure is rethrown unchecked.
        throw new RuntimeException(e);
      }
    }
    _shouldNotRunTest = type.isAnnotationPresent(DoNotRunTest.class);
  }

  private static String toString(Object value) {
    // Arrays are joined with commas, each element converted by the same rules: {String.class,
    // Integer.class} gives "java.lang.String,java.lang.Integer", and an empty array gives "".
    if (value != null && value.getClass().isArray()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < Array.getLength(value); i++) {
        sb.append(i == 0 ? "" : ",").append(toString(Array.get(value, i)));
      }
      return sb.toString();
    }
    if (value instanceof Class) {
      return ((Class) value).getName();
    }
    return String.valueOf(value);
  }

  public String getName() {
    return _name;
  }

  public Map<String, String> getAttributes() {
    return _attributes;
  }

  public boolean shouldNotRunTest() {
    return _shouldNotRunTest;
  }

  @Override
  public String toString() {
    // For example "a.B{x=1, y=2}": the name followed by the map's own formatting.
    return _name + _attributes;
  }
}
