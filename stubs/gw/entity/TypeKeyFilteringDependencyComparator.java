// Stand-in for the platform's order of typekey columns by the typelist filters between them: a column whose typelist
// filters another's comes first. The stand-in typelists have no filters, so the columns are ordered by name.
package gw.entity;

import java.util.Comparator;

public class TypeKeyFilteringDependencyComparator implements Comparator<ITypekeyPropertyInfo> {
  public int compare(ITypekeyPropertyInfo first, ITypekeyPropertyInfo second) {
    return first.getName().compareTo(second.getName());
  }
}
