// Stand-in for the platform's script statement block.
package gw.lang.parser.statements;

public interface IStatementList extends IStatement {
  IStatement[] getStatements();
}
