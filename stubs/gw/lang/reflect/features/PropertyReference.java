// Stand-in for the platform's reference to a property of a type (R the owner, T the value).
package gw.lang.reflect.features;

import gw.lang.reflect.IPropertyInfo;

public class PropertyReference<R, T> {
  private final IPropertyInfo _propertyInfo;

  public PropertyReference(IPropertyInfo propertyInfo) {
    _propertyInfo = propertyInfo;
  }

  public IPropertyInfo getPropertyInfo() {
    return _propertyInfo;
  }
}
