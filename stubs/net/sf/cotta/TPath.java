// Replacement for the cotta file library (not served by any registry): a file path made of elements.
package net.sf.cotta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TPath {
  private final boolean _absolute;
  private final String[] _elements;

  private TPath(boolean absolute, String[] elements) {
    _absolute = absolute;
    _elements = elements;
  }

  /** Both '/' and '\' separate elements; "." and empty elements are dropped, "a/../b" becomes "b". */
  public static TPath parse(String path) {
    String p = path.replace('\\', '/');
    return new TPath(p.startsWith("/"), normalize(new ArrayList<String>(), p));
  }

  private static String[] normalize(List<String> out, String p) {
    for (String e : p.split("/")) {
      if (e.isEmpty() || e.equals(".")) {
        continue;
      }
      if (e.equals("..") && !out.isEmpty() && !out.get(out.size() - 1).equals("..")) {
        out.remove(out.size() - 1);
      } else {
        out.add(e);
      }
    }
    return out.toArray(new String[out.size()]);
  }

  /** Appends one or more elements ("a/b" adds two). */
  public TPath join(String relative) {
    return new TPath(_absolute, normalize(new ArrayList<String>(Arrays.asList(_elements)), relative.replace('\\', '/')));
  }

  public TPath join(TPath relative) {
    return join(relative.toPathString());
  }

  public TPath parent() {
    return new TPath(_absolute, Arrays.copyOf(_elements, Math.max(0, _elements.length - 1)));
  }

  public String lastElementName() {
    return _elements.length == 0 ? "" : _elements[_elements.length - 1];
  }

  public boolean isAbsolute() {
    return _absolute;
  }

  public String[] elements() {
    return _elements.clone();
  }

  public boolean isChildOf(TPath parent) {
    return _elements.length > 0 && parent().equals(parent);
  }

  public String toPathString() {
    StringBuilder sb = new StringBuilder(_absolute ? "/" : "");
    for (int i = 0; i < _elements.length; i++) {
      sb.append(i == 0 ? "" : "/").append(_elements[i]);
    }
    return sb.length() == 0 ? "." : sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TPath && ((TPath) o)._absolute == _absolute && Arrays.equals(((TPath) o)._elements, _elements);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(_elements) * 2 + (_absolute ? 1 : 0);
  }

  @Override
  public String toString() {
    return toPathString();
  }
}
