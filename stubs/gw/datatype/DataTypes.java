// Stand-in for the platform's DataTypes registry: a property's data type, read from the property's
// IDataType when it has one.
package gw.datatype;

import gw.lang.reflect.IPropertyInfo;

public class DataTypes {
  public static IDataType get(IPropertyInfo property) {
    if (property instanceof IDataType) {
      return (IDataType) property;
    }
    throw new IllegalArgumentException("No data type known for property " + property.getName());
  }
}
