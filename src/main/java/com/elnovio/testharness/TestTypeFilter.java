/*
 * Extends the class filter with a check on IType; the shared ALL instance accepts every type and
 * every class unconditionally.
 */
package com.elnovio.testharness;

import gw.lang.reflect.IType;

public interface TestTypeFilter extends TestClassFilter {
  TestTypeFilter ALL = new TestTypeFilter() {

    public boolean shouldIncludeType(IType type) {
      return true;
    }

    public boolean shouldIncludeClass(Class testClass) {
      return true;
    }
  };
  boolean shouldIncludeType(IType type);
}
