package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is used for enable the viewing of extJs views
 */
@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface EnableExtJs {

  /**
   * Util class of maintaining the public static flag for whether or not the EnableExtJs
   * tag is in place.
   */
  public static class Util {
    /**
     * A static flag shared by the whole JVM; once set, nothing here turns it back off.
     */
    private static boolean _extJsSuite = false;

    public static void setExtJsSuite() {
      Util._extJsSuite = true;
    }

    public static boolean isExtJsSuite() {
      return _extJsSuite;
    }
  }
}
