// Stand-in for the platform's test metadata read from an annotation of its type system.
package gw.test;

import gw.lang.reflect.IAnnotationInfo;
import gw.testharness.DoNotRunTest;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

public class TestMetadata implements ITestMetadata {
  private final String _name;
  private final Map<String, String> _attributes = new TreeMap<String, String>();
  private final boolean _shouldNotRunTest;

  public TestMetadata(IAnnotationInfo annotationInfo) {
    Annotation annotation = (Annotation) annotationInfo.getInstance();
    _name = annotation.annotationType().getName();
    for (Method member : annotation.annotationType().getDeclaredMethods()) {
      Object value = annotationInfo.getFieldValue(member.getName());
      _attributes.put(member.getName(), value instanceof Object[] ? String.join(",", toStrings((Object[]) value)) : String.valueOf(value));
    }
    _shouldNotRunTest = annotation.annotationType().isAnnotationPresent(DoNotRunTest.class);
  }

  private static String[] toStrings(Object[] values) {
    String[] strings = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      strings[i] = String.valueOf(values[i]);
    }
    return strings;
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
}
