// Stand-in for the platform's base class of objects that the XML config parser builds from elements.
package gw.xml.parser2;

public abstract class BaseAbstractNode {
}
