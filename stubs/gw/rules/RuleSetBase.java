// Stand-in for the platform's base script class of rule sets: its static flag says whether rules run.
package gw.rules;

import gw.internal.gosu.parser.GosuClassType;

@GosuClassType.Compiled
public class RuleSetBase {
  private static Boolean _shouldRunRules = Boolean.TRUE;
}
