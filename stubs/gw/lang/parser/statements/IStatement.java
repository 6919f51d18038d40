// Stand-in for the platform's script statement.
package gw.lang.parser.statements;

import gw.lang.parser.IParsedElement;

public interface IStatement extends IParsedElement {
}
