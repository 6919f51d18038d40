package gw.testharness;

import gw.lang.reflect.IAnnotationInfo;
import gw.util.Predicate;

/**
 * A KnownBreakCondition applies when one of its environmental conditions is met. A condition that cannot be created
 * or that throws counts as not met.
 */
public class KnownBreakConditionPredicate implements Predicate<IAnnotationInfo> {
  @Override
  public boolean evaluate(IAnnotationInfo knownBreakConditionAnnotation) {
    return isKnownBreakCondition(knownBreakConditionAnnotation);
  }

  public static boolean isKnownBreakCondition(KnownBreakCondition knownBreakConditionAnnotation) {
    return isAnyConditionMet(knownBreakConditionAnnotation.value());
  }

  public static boolean isKnownBreakCondition(IAnnotationInfo knownBreakConditionAnnotation) {
    return isKnownBreakCondition((KnownBreakCondition) knownBreakConditionAnnotation.getInstance());
  }

  private static boolean isAnyConditionMet(Class<? extends IEnvironmentalCondition>[] conditions) {
    for (Class<? extends IEnvironmentalCondition> condition : conditions) {
      try {
        // Each condition class needs a public no-argument constructor. A new instance is made on
        // every check.
        if (condition.getConstructor().newInstance().isConditionMet()) {
          // Stops at the first condition met; later conditions are not created.
          return true;
        }
      } catch (Exception e) {
        // The failure goes to stderr and the next condition is tried, so one broken condition does
        // not hide the others.
        System.err.println("Environmental condition " + condition.getName() + " failed: " + e);
      }
    }
    // With no conditions, or none met, the KnownBreak does not apply.
    return false;
  }
}
