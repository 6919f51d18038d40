// Stand-in for the platform's number of times an annotation may be used.
package gw.lang.annotation;

public enum UsageModifier {
  None, One, Many
}
