package gw.testharness;

import com.elnovio.testharness.taghandlers.CreateDatabaseForUpgradeTestingTagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for tests that do things like create an oracle
 * database from a dmp file.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@TagHandler(CreateDatabaseForUpgradeTestingTagHandler.class)
public @interface CreateDatabaseForUpgradeTesting {
  /**
   * The name of the database which we want to restore. For example billing20alpha1.
   * @return the name of the database
   */
  String databaseName() default "";
}
