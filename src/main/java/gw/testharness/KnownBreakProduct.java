package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * KnownBreakProduct allows test authors to indicate that a test will break on one or more ProductTypes.
 * <p/>
 * For instance, to indicate that a test will always break on ContactManager and ClaimCenter use:
 * 
 * {@code @KnownBreakProduct({ContactManager, ClaimCenter}) }
 */

@Retention(RetentionPolicy.RUNTIME)
@Inherited
@KnownBreakQualifier(KnownBreakProductPredicate.class)
public @interface KnownBreakProduct {
    /**
     * Product types the test is known to break on; the default ALL matches every application.
     */
    ProductType[] value() default {ProductType.ALL};

}
