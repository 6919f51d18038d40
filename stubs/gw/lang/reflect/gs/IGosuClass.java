// Stand-in for the platform's compiled script class; no such classes exist here.
package gw.lang.reflect.gs;

import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;

public interface IGosuClass extends IType {
  ISourceFileHandle getSourceFileHandle();

  /** The declaration of one of the class's methods. */
  IFunctionStatement getFunctionStatement(IMethodInfo method);

  /** The failure of parsing the class, or null. */
  gw.lang.parser.exceptions.ParseResultsException getParseResultsException();

  gw.lang.parser.statements.IClassStatement getClassStatement();
}
