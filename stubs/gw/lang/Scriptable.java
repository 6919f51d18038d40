// Stand-in for the platform's marker of members that scripts may call.
package gw.lang;

import gw.lang.annotation.ScriptabilityModifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Scriptable {
  ScriptabilityModifier value();
}
