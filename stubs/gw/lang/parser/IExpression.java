// Stand-in for the platform's parsed script expression.
package gw.lang.parser;

public interface IExpression {
  Object evaluate();
}
