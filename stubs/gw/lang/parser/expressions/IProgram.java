// Stand-in for the platform's parsed program (statements); its value is that of the last one.
package gw.lang.parser.expressions;

public interface IProgram extends gw.lang.parser.IExpression {
}
