// Stand-in for the platform's scriptability levels of parsed script code.
package gw.lang.parser;

public enum ScriptabilityModifiers {
  SCRIPTABLE
}
