package gw.testharness;

import com.elnovio.pl.system.database.upgrade.UpgradeTestContext;
import com.elnovio.testharness.taghandlers.OldUpgradeTagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>It indicates that this test will perform an old upgrade.
 * The test in question must construct and return an object which implements
 * com.elnovio.pl.system.database.upgrade.UpgradeTestContext</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@TagHandler(OldUpgradeTagHandler.class)
public @interface OldUpgrade {

  /**
   * Returns a class which implements UpgradeTestContext.
   */
  Class<? extends UpgradeTestContext> context();

}
