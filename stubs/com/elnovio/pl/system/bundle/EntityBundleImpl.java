// Stand-in for the platform's bundle: the entities created in or loaded into one unit of work. A new entity is a
// proxy of its entity interface whose fields are kept in a map; commit gives the new ones their keys.
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.database.DatabaseDependencies;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityBundleImpl implements Bundle {
  private final List<KeyableBean> _beans = new ArrayList<KeyableBean>();

  public KeyableBean loadBean(Key id) {
    for (KeyableBean bean : _beans) {
      if (id.equals(bean.getID())) {
        return bean;
      }
    }
    return null;
  }

  public void add(KeyableBean bean) {
    _beans.add(bean);
  }

  public Bean newBeanInstance(final IEntityType type, List<?> requiredValues) {
    final Class<?> entityInterface;
    try {
      entityInterface = Class.forName(type.getName());
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("No entity interface " + type.getName(), e);
    }
    final Map<String, Object> fields = new HashMap<String, Object>();
    final EntityBundleImpl bundle = this;
    KeyableBean bean = (KeyableBean) Proxy.newProxyInstance(entityInterface.getClassLoader(),
            new Class[]{entityInterface, KeyableBean.class}, (proxy, method, args) -> {
              switch (method.getName()) {
                case "getBundle":
                  return bundle;
                case "getIntrinsicType":
                  return type;
                case "getID":
                  return fields.get("ID");
                case "getPublicID":
                  return fields.get("PublicID");
                case "isNew":
                  return !fields.containsKey("ID");
                case "getFieldValue":
                  return fields.get(((IPropertyInfo) args[0]).getName());
                case "setFieldValue":
                  fields.put(((IPropertyInfo) args[0]).getName(), args[1]);
                  return null;
                case "hashCode":
                  return System.identityHashCode(proxy);
                case "equals":
                  return proxy == args[0];
                case "toString":
                  return type.getRelativeName() + fields;
                default:
                  if (method.getName().startsWith("get") && (args == null || args.length == 0)) {
                    return fields.get(method.getName().substring(3));
                  }
                  throw new UnsupportedOperationException(method.getName() + " of the stand-in entity " + type.getName());
              }
            });
    _beans.add(bean);
    return bean;
  }

  /** Gives the new entities their keys. */
  public void commit() {
    for (KeyableBean bean : _beans) {
      if (bean.isNew()) {
        ((Bean) bean).setFieldValue(new FieldName("ID"), DatabaseDependencies.getKeyGenerator().getNextID(bean.getIntrinsicType()));
      }
    }
  }

  private static class FieldName implements IPropertyInfo {
    private final String _name;

    FieldName(String name) {
      _name = name;
    }

    public String getName() {
      return _name;
    }

    public gw.lang.reflect.IType getFeatureType() {
      return null;
    }
  }
}
