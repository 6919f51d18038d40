// Stand-in for the platform's bean path: an entity type and a chain of its properties, such as "User.Credential.UserName",
// read on an entity by following the links to the last property.
package com.elnovio.commons.metadata.beanpath;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.List;

public class BeanPath {
  private final IEntityType _rootType;
  private final Link[] _links;
  private final IPropertyInfo _leafProperty;

  public BeanPath(String fullPath) {
    this((IEntityType) TypeSystem.getByFullName("entity." + fullPath.substring(0, fullPath.indexOf('.'))),
            fullPath.substring(fullPath.indexOf('.') + 1));
  }

  public BeanPath(IEntityType rootType, String pathFromRoot) {
    _rootType = rootType;
    String[] names = pathFromRoot.split("\\.");
    List<Link> links = new ArrayList<Link>();
    IEntityType type = rootType;
    for (int i = 0; i < names.length - 1; i++) {
      IEntityPropertyInfo link = property(type, names[i]);
      links.add(new Link(link));
      type = (IEntityType) link.getFeatureType();
    }
    _links = links.toArray(new Link[0]);
    _leafProperty = property(type, names[names.length - 1]);
  }

  private static IEntityPropertyInfo property(IEntityType type, String name) {
    IEntityPropertyInfo property = type.getTypeInfo_Entity().getProperty(name);
    if (property == null) {
      throw new IllegalArgumentException(type.getRelativeName() + " has no property " + name);
    }
    return property;
  }

  public IEntityType getRootType() {
    return _rootType;
  }

  public Link[] getLinks() {
    return _links;
  }

  public IPropertyInfo getLeafProperty() {
    return _leafProperty;
  }

  public String getPathFromRoot() {
    StringBuilder path = new StringBuilder();
    for (Link link : _links) {
      path.append(link.getLinkProperty().getName()).append('.');
    }
    return path.append(_leafProperty.getName()).toString();
  }

  public String getFullPath() {
    return _rootType.getRelativeName() + "." + getPathFromRoot();
  }

  /** The value at the end of the path; null when a link on the way is empty, an array of values through an array. */
  public Object getLeafFieldValue(Object bean) {
    Object value = bean;
    for (Link link : _links) {
      value = follow(link.getLinkProperty(), value);
      if (value == null) {
        return null;
      }
    }
    return follow((IEntityPropertyInfo) _leafProperty, value);
  }

  private Object follow(IEntityPropertyInfo property, Object value) {
    if (value instanceof Object[]) {
      Object[] values = (Object[]) value;
      Object[] result = new Object[values.length];
      for (int i = 0; i < values.length; i++) {
        result[i] = values[i] == null ? null : evaluateLink(property, values[i]);
      }
      return result;
    }
    return evaluateLink(property, value);
  }

  protected Object evaluateLink(IEntityPropertyInfo linkProperty, Object rootValue) {
    return ((Bean) rootValue).getFieldValue(linkProperty);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BeanPath && o.getClass() == getClass() && ((BeanPath) o).getFullPath().equals(getFullPath());
  }

  @Override
  public int hashCode() {
    return getFullPath().hashCode();
  }

  @Override
  public String toString() {
    return getFullPath();
  }

  /** A link property on a bean path. */
  public static class Link {
    private final IEntityPropertyInfo _linkProperty;

    public Link(IEntityPropertyInfo linkProperty) {
      _linkProperty = linkProperty;
    }

    public IEntityPropertyInfo getLinkProperty() {
      return _linkProperty;
    }
  }
}
