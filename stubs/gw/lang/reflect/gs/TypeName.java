// Stand-in for the platform's name of a type found in a namespace.
package gw.lang.reflect.gs;

public class TypeName {
  public final String name;

  public TypeName(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypeName && ((TypeName) o).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}
