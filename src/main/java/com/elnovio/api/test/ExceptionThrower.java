/*
 * Static helpers that each raise an exception when called; the declared String return is never
 * produced, since both methods only throw.
 */
package com.elnovio.api.test;

import com.elnovio.pl.system.exception.CircularOrganizationException;

import gw.util.GosuExceptionUtil;

public class ExceptionThrower {
  public static String throwRuntimeException() {
    throw GosuExceptionUtil.forceThrow(new RuntimeException("exception"));
  }

  public static String throwCircularOrganizationException() {
    throw GosuExceptionUtil.forceThrow(new CircularOrganizationException(null));
  }
}
