// Stand-in for the platform's parsed script element (no scripts are parsed into trees here).
package gw.lang.parser;

public interface IParsedElement {
}
