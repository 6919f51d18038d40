// Stand-in for the platform's script function declaration.
package gw.lang.parser.statements;

import gw.lang.parser.IParseTree;

public interface IFunctionStatement extends IStatement {
  IParseTree getLocation();
}
