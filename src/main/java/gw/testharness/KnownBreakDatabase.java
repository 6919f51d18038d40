package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * KnownBreakDatabase allows test authors to indicate that a test is known to break using one or more types of database.  It
 * can also indicate that a test is known to break with all database types.
 * <p/>
 * For instance, to indicate that a test will always break on MSSQL and Oracle databases use:
 * 
 * {@code @KnownBreakDatabase({mssql, oracle}) }
 */

@Retention (RetentionPolicy.RUNTIME)
@Inherited
@KnownBreakQualifier(KnownBreakDatabasePredicate.class)
public @interface KnownBreakDatabase {
    // Databases on which the test is known to break. The default ALL matches every database, so
    // the bare annotation marks a break everywhere.
    DatabaseForTest[] value() default {DatabaseForTest.ALL};
}
