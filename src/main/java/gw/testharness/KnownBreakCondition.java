package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * KnownBreakCondition works in conjunction with IEnvironmentalCondition to
 * optionally deactivate the KnownBreak annotation based on configurable logic.
 */
@Retention ( RetentionPolicy.RUNTIME )
@Inherited
@KnownBreakQualifier ( KnownBreakConditionPredicate.class )
public @interface KnownBreakCondition {
    // Condition classes that decide whether the KnownBreak applies in the current environment;
    // KnownBreakConditionPredicate evaluates them.
    Class<? extends IEnvironmentalCondition>[] value();
}
