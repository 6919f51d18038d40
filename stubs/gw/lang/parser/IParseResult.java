// Stand-in for the platform's IParseResult: the outcome of parsing a script program.
package gw.lang.parser;

import gw.lang.reflect.gs.IGosuProgram;

public interface IParseResult {
  IGosuProgram getProgram();
}
