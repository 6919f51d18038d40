// Stand-in for the platform's kind of change of a refreshed type or namespace.
package gw.lang.reflect;

public enum RefreshKind {
  CREATION, MODIFICATION, DELETION
}
