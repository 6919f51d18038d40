// Stand-in for the platform's visitor of XML nodes.
package gw.xml;

public interface XMLNodeVisitor<T> {
  void visit(T node);
}
