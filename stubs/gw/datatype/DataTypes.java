// Stand-in for the platform's DataTypes registry: a property's data type, read from the property's
// IDataType when it has one; a stand-in entity property has the data type of its getter (null when none is known).
package gw.datatype;

import gw.lang.reflect.IPropertyInfo;

public class DataTypes {
  public static IDataType get(IPropertyInfo property) {
    if (property instanceof IDataType) {
      return (IDataType) property;
    }
    if (property instanceof com.elnovio.commons.entity.type2.StandInPropertyBase) {
      return ((com.elnovio.commons.entity.type2.StandInPropertyBase) property).getDataType();
    }
    throw new IllegalArgumentException("No data type known for property " + property.getName());
  }
}
