package gw.testharness;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for tests which will restore a database to
 * an earlier version and will then attempt to run an upgrade tool to
 * upgrade to some future version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface BeforeUpgradeVersionActionTest {
  /**
   * Both members lack defaults, so every use of the annotation must set them.
   */
  public UpgradeApplicableTo applicableTo();
  public int majorVersion();
}
