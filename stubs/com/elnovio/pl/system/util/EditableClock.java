// Stand-in for the platform's clock whose time a test can move.
package com.elnovio.pl.system.util;

public interface EditableClock {
  void incTime(long milliseconds);

  void setTime(long milliseconds);
}
