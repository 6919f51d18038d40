/*
 * A runtime annotation listing the database types a test may run in, inherited by subclasses and
 * allowed to appear many times on a type. Its nested Util class answers which database is current
 * by asking DBType each time.
 */
package gw.testharness;

import com.elnovio.pl.system.database.DBType;

import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Limits the database types that a test is allowed to run in.
 *
 * @see DatabaseForTest
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@DoesNotAffectDependencies
@AnnotationUsage(target = UsageTarget.TypeTarget, usageModifier = UsageModifier.Many)
public @interface RunInDatabase {
  DatabaseForTest[] value();

  /**
   * Static helpers only, since the private constructor blocks instances.
   */
  public final static class Util {
    private Util() {}

    public static boolean isH2 () {
      return getDBType().isH2();
    }

    public static boolean isOracle () {
      return getDBType().isOracle();
    }

    public static boolean isSQLServer () {
      return getDBType().isSQLServer();
    }

    /**
     * Nothing is cached, so each check reflects the database type current at the moment of the
     * call.
     */
    private static DBType getDBType() {
      return DBType.getCurrentType();
    }
  }
}
