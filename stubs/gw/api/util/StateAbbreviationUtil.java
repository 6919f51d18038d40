// Stand-in for the platform's mapping of state abbreviations to states: the state of the same code.
package gw.api.util;

import typekey.State;
import typekey.StateAbbreviation;

public class StateAbbreviationUtil {
  public static State getState(StateAbbreviation abbreviation) {
    return abbreviation == null ? null : State.getTypeKey(abbreviation.getCode());
  }
}
