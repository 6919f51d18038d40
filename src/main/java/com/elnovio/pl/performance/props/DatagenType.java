/*
 * Declares five fixed DatagenType constants, serializable like any Java enum.
 */
package com.elnovio.pl.performance.props;

import java.io.Serializable;

public enum DatagenType implements Serializable {
  BASE,
  TEST,
  MEGA,
  SPEC,
  DB;
}
