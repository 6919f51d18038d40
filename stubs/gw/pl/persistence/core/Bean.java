// Stand-in for the platform's Bean: an entity instance.
package gw.pl.persistence.core;

public interface Bean {

  gw.entity.IEntityType getIntrinsicType();

  Bundle getBundle();

  Object getFieldValue(gw.lang.reflect.IPropertyInfo property);

  void setFieldValue(gw.lang.reflect.IPropertyInfo property, Object value);

  /** The value of the property of the given name of the entity's type. */
  default Object getFieldValue(String propertyName) {
    return getFieldValue(getIntrinsicType().getTypeInfo_Entity().getProperty(propertyName));
  }

  /** Entities are ordered by their keys. */
  default int compareTo(Bean other) {
    return ((entity.KeyableBean) this).getID().compareTo(((entity.KeyableBean) other).getID());
  }
}
