// Stand-in for the platform's parsed declaration of a script class.
package gw.lang.parser.statements;

public interface IClassStatement {
  boolean hasParseExceptions();

  boolean hasParseIssues();

  boolean hasParseWarnings();
}
