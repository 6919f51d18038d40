package gw.smoketest.platform.web;

import java.util.EnumSet;
import java.util.Set;

/**
 * Identifies an element of a PCF page. The old style id is the id of the element in the page's
 * HTML, such as "Login-LoginScreen-LoginDV-username"; the scopes tell what the id passes
 * through.
 */
public final class PCFElementId {

  /**
   * Parts of the page an id can pass through.
   */
  public enum PCFElementScope {
    TreeViewNodeStart
  }

  private final String _oldStyleId;
  private final Set<PCFElementScope> _scopes;

  private PCFElementId(String oldStyleId, Set<PCFElementScope> scopes) {
    // Null is refused because equals, hashCode and toString use the id without a check.
    if (oldStyleId == null) {
      throw new IllegalArgumentException("An element id cannot be null");
    }
    _oldStyleId = oldStyleId;
    _scopes = scopes;
  }

  /**
   * An id given by its HTML id alone carries no scopes.
   */
  public static PCFElementId fromOldStyleId(String oldStyleId) {
    return new PCFElementId(oldStyleId, EnumSet.noneOf(PCFElementScope.class));
  }

  public String getOldStyleId() {
    return _oldStyleId;
  }

  public boolean containsScope(PCFElementScope scope) {
    return _scopes.contains(scope);
  }

  @Override
  public boolean equals(Object o) {
    // Only the old style id counts. Two ids that differ only in their scopes are equal.
    return o instanceof PCFElementId && _oldStyleId.equals(((PCFElementId) o)._oldStyleId);
  }

  @Override
  public int hashCode() {
    return _oldStyleId.hashCode();
  }

  @Override
  public String toString() {
    return _oldStyleId;
  }
}
