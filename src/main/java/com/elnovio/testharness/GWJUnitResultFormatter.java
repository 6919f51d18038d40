/*
 * Extends the XML JUnit formatter to read class names, package names and the gosu and critical
 * flags from methods the test object exposes, found by reflection. When a lookup fails, it falls
 * back to the parent's result or skips the attribute. Failures carrying a MultiBreakException are
 * split into one testcase element per recorded break.
 */
package com.elnovio.testharness;

import gw.junit.XMLJUnitResultFormatter;
import gw.test.MultiBreakException;
import gw.test.TestBreakInfo;
import gw.util.GosuClassUtil;
import gw.util.GosuExceptionUtil;

import java.lang.reflect.Method;

import junit.framework.Test;

import org.w3c.dom.Element;

/** Overriding the Ant XML formatter so that we get gosu test names and not crappy junit names */
public class GWJUnitResultFormatter extends XMLJUnitResultFormatter {

  @Override
  protected String getClassName(Test t) {
    String className;
    try {
      final Method m = t.getClass().getMethod("getClassName");
      // The reported name is passed through GosuClassUtil.getNameNoPackage; any exception, such as
      // a missing method or a non-String result, falls back to the parent's name.
      className = GosuClassUtil.getNameNoPackage((String) m.invoke(t));
    } catch (Exception e) {
      className = super.getClassName(t);
    }
    return className;
  }

  @Override
  protected String getPackageName(Test t) {
    String packageName;
    try {
      final Method m = t.getClass().getMethod("getPackageName");
      packageName = (String) m.invoke(t);
    } catch (Exception e) {
      packageName = super.getPackageName(t);
    }
    return packageName;
  }

  @Override
  protected void setGosuTestAttribute(Test t, Element currentTest) {
    try {
      final Method m = t.getClass().getMethod("isGosuTest");
      Boolean isGosuTest = (Boolean) m.invoke(t);
      // A missing method or a null Boolean both throw here and leave the attribute unset.
      currentTest.setAttribute(ATTR_GOSU, Boolean.toString(isGosuTest.booleanValue()));
    } catch (Exception e) {
      // do nothing
    }
  }

  @Override
  protected void setCriticalAttribute(Test t, Element currentTest) {
    try {
      final Method m = t.getClass().getMethod("isCritical", Test.class);
      Boolean isCritical = (Boolean) m.invoke(t, t);
      currentTest.setAttribute(ATTR_CRITICAL, Boolean.toString(isCritical.booleanValue()));
    } catch (Exception e) {
      // do nothing
    }
  }

  @Override
  public void addFailureErrorCheckDisabled(String type, Test test, Throwable t) {
    MultiBreakException mbe = (MultiBreakException) GosuExceptionUtil.findException(MultiBreakException.class, t);
    // Without break entries the throwable is formatted once, and only the types "failure" and
    // "error" change a counter.
    if (mbe == null || mbe.getTestBreakInfoList().isEmpty()) {
      if (type.equals("failure")) {
        countFailures++;
      }
      if (type.equals("error")) {
        countErrors++;
      }
      formatError(type, test, t);
    } else {
      // Each break becomes its own testcase counted as an error whatever the type, so three
      // entries add three elements and raise countErrors by three.
      for (TestBreakInfo testBreakInfo : mbe.getTestBreakInfoList()) {
        Element currentTest;
        currentTest = doc.createElement("testcase");
        populateTestElementStart(test, testBreakInfo.getMetadata(), testBreakInfo.getName(), currentTest);
        formatError("error", test, testBreakInfo.getThrowable(), currentTest);
        populateTestElementEnd(test, currentTest);
        countErrors++;
      }
    }
  }
}
