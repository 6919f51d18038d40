// Stand-in for the platform's base class of objects that the XML config parser builds from elements: an element's
// parent, child objects and text.
package gw.xml.parser2;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAbstractNode {
  private Object _parent;
  private final List<Object> _children = new ArrayList<Object>();
  private final StringBuilder _text = new StringBuilder();

  public void setParent(Object parent) {
    _parent = parent;
  }

  public Object getParent() {
    return _parent;
  }

  public void addChild(Object child) {
    _children.add(child);
  }

  /** The child objects in the order they were added. */
  public List<Object> getChildren() {
    return _children;
  }

  public void addText(String text) {
    _text.append(text);
  }

  public String getText() {
    return _text.toString();
  }
}
