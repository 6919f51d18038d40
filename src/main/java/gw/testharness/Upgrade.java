package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * You can use {@literal @}Upgrade annotation to write upgrade tests.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
@UseHandlerFactory(ProductExtendableTagHandlerFactory.class)
public @interface Upgrade
{
  /**
   * @return the name of the source release.
   */
  String releaseName();

  /**
   * @return the version number of the source release.
   */
  int releaseVersion();

  /**
   * @return the name of the backup of source release's database. Empty by default.
   */
  String backupName() default "";

  /*
   * @return whether to check DB annotations consistency after upgrade. True by default.
   */
  boolean runConsistencyCheckAfterUpgrade() default true;
}
