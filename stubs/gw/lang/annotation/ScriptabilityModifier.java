// Stand-in for the platform's scriptability levels of a member.
package gw.lang.annotation;

public enum ScriptabilityModifier {
  ALL
}
