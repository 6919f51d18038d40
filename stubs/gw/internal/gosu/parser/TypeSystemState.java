// Stand-in for the platform's type system state.
package gw.internal.gosu.parser;

public enum TypeSystemState {
  STOPPED,
  STARTED
}
