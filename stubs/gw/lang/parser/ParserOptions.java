// Stand-in for the platform's ParserOptions: no options are needed by the expression engine here.
package gw.lang.parser;

public class ParserOptions {
}
