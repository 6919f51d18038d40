// Stand-in for the platform's entity proxies: an entity is an instance of its entity interface (and of the internal
// views in InternalMethods that fit it) whose fields live in an EntityRow. A getter or setter reads or writes the
// field of its name; a linked entity is held by its key and loaded through the bundle, or through the entity source
// when the entity belongs to no bundle (then it is read only). An entity whose type has an entity class (made with
// "new X(bundle)") is an instance of that class over the row. An element added to an array (addArrayElement, or
// addToX for the array X) links back to its owner.
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.StandInPropertyInfo;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeanProxy implements InvocationHandler {
  /** The class a test makes the new entities of a type with instead (see BeanMockUtil). */
  public static final Map<IEntityType, Class> BEAN_MOCK_REGISTRY = new java.util.concurrent.ConcurrentHashMap<IEntityType, Class>();

  private final EntityRow _row;
  private final EntityBundleImpl _bundle;
  private final Set<String> _changed = new LinkedHashSet<String>();

  public BeanProxy(EntityRow row, EntityBundleImpl bundle) {
    _row = row;
    _bundle = bundle;
  }

  /** A new instance of the row's entity interface in the bundle (the bundle registers it). */
  public static KeyableBean newBeanInstance(EntityRow row, EntityBundleImpl bundle) {
    Class<?> entityClass = BEAN_MOCK_REGISTRY.containsKey(row.getType()) ? null : entityClassOf(row.getType());
    if (entityClass != null) {
      return EntityBase.adopt(entityClass, new BeanProxy(row, bundle));
    }
    List<Class<?>> interfaces = new ArrayList<Class<?>>();
    Class<?> entityInterface = entityInterface(row.getType());
    if (entityInterface != null) {
      interfaces.add(entityInterface);
      for (Class<?> internal : InternalMethods.class.getDeclaredClasses()) {
        if (internal.isInterface() && !interfaces.contains(internal) && fits(internal, entityInterface)) {
          interfaces.add(internal);
        }
      }
    }
    if (!interfaces.contains(InternalMethods.KeyableBeanInternal.class)) {
      interfaces.add(InternalMethods.KeyableBeanInternal.class);
    }
    return (KeyableBean) Proxy.newProxyInstance(BeanProxy.class.getClassLoader(), interfaces.toArray(new Class[0]),
            new BeanProxy(row, bundle));
  }

  /** A read-only entity over the row, in no bundle. */
  public static Bean newBeanInstanceForRead(EntityRow row) {
    return newBeanInstance(row, null);
  }

  /** The entity interface of the type, or null when the stand-in metadata has none. */
  public static Class<?> entityInterface(IEntityType type) {
    try {
      Class<?> cls = Class.forName(type.getName());
      return cls.isInterface() ? cls : null;
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /** The entity class of the type when it is made with "new X(bundle)", else null. */
  static Class<?> entityClassOf(IEntityType type) {
    try {
      Class<?> cls = Class.forName(type.getName());
      return EntityBase.class.isAssignableFrom(cls) ? cls : null;
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  private static boolean fits(Class<?> internal, Class<?> entityInterface) {
    for (Class<?> view : internal.getInterfaces()) {
      if (view.getName().startsWith("entity.") && view.isAssignableFrom(entityInterface)) {
        return true;
      }
    }
    return false;
  }

  /** The state behind an entity made by this stand-in, or null for any other object. */
  public static BeanProxy of(Object bean) {
    if (bean != null && Proxy.isProxyClass(bean.getClass()) && Proxy.getInvocationHandler(bean) instanceof BeanProxy) {
      return (BeanProxy) Proxy.getInvocationHandler(bean);
    }
    return bean instanceof EntityBase ? ((EntityBase) bean).getState() : null;
  }

  public EntityRow getRow() {
    return _row;
  }

  public EntityBundleImpl getBundle() {
    return _bundle;
  }

  public Key getID() {
    return (Key) _row.getValue("ID");
  }

  public Set<String> getChangedNames() {
    return _changed;
  }

  public Object getFieldValue(Object self, String name, Class<?> wanted) {
    IEntityPropertyInfo property = property(name);
    Object value = _row.getValue(name);
    boolean link = property instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) property).isLink();
    if (value instanceof Key && (link || (wanted != null && KeyableBean.class.isAssignableFrom(wanted)))) {
      return load((Key) value);
    }
    if (property instanceof StandInPropertyInfo && ((StandInPropertyInfo) property).isArray()) {
      return arrayValue(self, (StandInPropertyInfo) property, value);
    }
    if (value == null && wanted == boolean.class) {
      return Boolean.FALSE;
    }
    if (value == null && wanted != null && wanted.isPrimitive() && wanted != void.class) {
      return Array.get(Array.newInstance(wanted, 1), 0);
    }
    return value;
  }

  public void setFieldValue(String name, Object value) {
    if (_bundle == null || _row.isImmutable()) {
      throw new IllegalStateException("Cannot set " + name + " of " + _row.getType().getRelativeName()
              + " " + getID() + ": the entity is read only (add it to a bundle to edit it)");
    }
    _row.setValue(name, value);
    _changed.add(name);
  }

  /** Sets the field; the elements of an array given to an array property link back to the owner. */
  public void setFieldValue(Object self, String name, Object value) {
    IEntityPropertyInfo property = property(name);
    if (value != null && value.getClass().isArray() && property instanceof StandInPropertyInfo && ((StandInPropertyInfo) property).isArray()) {
      for (int i = 0; i < Array.getLength(value); i++) {
        linkToOwner(self, (StandInPropertyInfo) property, Array.get(value, i));
      }
    }
    setFieldValue(name, value);
  }

  /** Sets the element's link of the array to the owner. */
  private static void linkToOwner(Object owner, StandInPropertyInfo array, Object element) {
    IEntityPropertyInfo link = array.getAssociatedProperty();
    BeanProxy state = of(element);
    if (link != null && state != null && state.getBundle() != null && state.getRawFieldValue(link.getName()) == null) {
      state.setFieldValue(link.getName(), owner);
    }
  }

  /** The stored value: a linked entity by its key. */
  public Object getRawFieldValue(String name) {
    Object value = _row.getValue(name);
    return value instanceof KeyableBean ? ((KeyableBean) value).getID() : value;
  }

  public List<IEntityPropertyInfo> getChangedProperties() {
    List<IEntityPropertyInfo> properties = new ArrayList<IEntityPropertyInfo>();
    for (String name : _changed) {
      properties.add(property(name));
    }
    return properties;
  }

  /** The values and changes, to roll back to. */
  public Object[] snapshot() {
    return new Object[]{_row.getValues(), new LinkedHashSet<String>(_changed)};
  }

  @SuppressWarnings("unchecked")
  public void restore(Object[] snapshot) {
    _row.setValues((Map<String, Object>) snapshot[0]);
    _changed.clear();
    _changed.addAll((Set<String>) snapshot[1]);
  }

  private IEntityPropertyInfo property(String name) {
    IEntityPropertyInfo property = _row.getType().getTypeInfo_Entity().getProperty(name);
    return property != null ? property : new StandInPropertyInfo(_row.getType(), name);
  }

  private KeyableBean load(Key key) {
    if (_bundle != null) {
      return _bundle.loadBean(key);
    }
    EntitySource source = DatabaseDependencies.getEntitySource();
    return source == null ? null : source.loadBean(key);
  }

  /** The entities whose link of the array points at this one: those in the bundle and the stored ones. */
  private Object arrayValue(Object self, StandInPropertyInfo array, Object stored) {
    Set<Object> elements = new LinkedHashSet<Object>();
    if (stored instanceof Collection) {
      for (Object element : (Collection<?>) stored) {
        elements.add(element instanceof Key ? load((Key) element) : element);
      }
    }
    IEntityPropertyInfo link = array.getAssociatedProperty();
    Key id = getID();
    if (link != null && id != null) {
      if (_bundle != null) {
        for (KeyableBean bean : _bundle.getBeansInBundle()) {
          if (id.equals(InternalMethods.asBeanInternal(bean).getRawFieldValue(link))
                  && array.getComponentEntityType().isAssignableFrom(bean.getIntrinsicType())) {
            elements.add(bean);
          }
        }
      }
      EntitySource source = DatabaseDependencies.getEntitySource();
      if (source != null && !id.isTemporary()) {
        for (Key element : source.loadArrayIds(id, array)) {
          KeyableBean bean = load(element);
          if (bean != null && (_bundle == null || !_bundle.getRemovedBeans().contains(bean))) {
            elements.add(bean);
          }
        }
      }
    }
    Class<?> component = array.getComponentEntityType() instanceof com.elnovio.commons.entity.type2.StandInEntityType
            ? ((com.elnovio.commons.entity.type2.StandInEntityType) array.getComponentEntityType()).entityClass() : null;
    Object result = Array.newInstance(component == null ? KeyableBean.class : component, elements.size());
    int i = 0;
    for (Object element : elements) {
      Array.set(result, i++, element);
    }
    return result;
  }

  private static String name(Object property) {
    return ((IPropertyInfo) property).getName();
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    int argc = args == null ? 0 : args.length;
    switch (name) {
      case "hashCode":
        return argc == 0 ? (getID() == null ? System.identityHashCode(proxy) : getID().hashCode()) : null;
      case "equals":
        if (argc == 1) {
          return proxy == args[0] || (getID() != null && args[0] instanceof KeyableBean
                  && getID().equals(((KeyableBean) args[0]).getID()));
        }
        break;
      case "toString":
        if (argc == 0) {
          return _row.getType().getRelativeName() + "(" + getID() + ")";
        }
        break;
      case "getBundle":
        return _bundle;
      case "getIntrinsicType":
        return _row.getType();
      case "isNew":
        return _bundle != null && _bundle.getInsertedBeans().contains(proxy);
      case "getFieldValue":
        return getFieldValue(proxy, name(args[0]), null);
      case "setFieldValue":
        setFieldValue(proxy, name(args[0]), args[1]);
        return null;
      case "getRawFieldValue":
        return getRawFieldValue(name(args[0]));
      case "getChangedProperties":
        return getChangedProperties();
      case "getDataObject":
        return _row;
      case "refreshDataObject":
        _row.setValues(((EntityRow) args[0]).getValues());
        _changed.clear();
        return null;
      case "commitAllVersionsAndPushNewVersion":
        _changed.clear();
        return null;
      case "compareTo":
        return getID() == null ? 0 : getID().compareTo(((KeyableBean) args[0]).getID());
      case "addArrayElement":
        return addArrayElement(proxy, name(args[0]), args[1]);
      default:
        break;
    }
    if (method.isDefault()) {
      return InvocationHandler.invokeDefault(proxy, method, args);
    }
    if (argc == 0 && name.startsWith("get") && name.length() > 3) {
      return getFieldValue(proxy, name.substring(3), method.getReturnType());
    }
    if (argc == 0 && name.startsWith("is") && name.length() > 2) {
      return getFieldValue(proxy, name.substring(2), method.getReturnType());
    }
    if (argc == 1 && name.startsWith("addTo") && name.length() > 5) {
      return addArrayElement(proxy, name.substring(5), args[0]);
    }
    if (argc == 1 && name.startsWith("removeFrom") && name.length() > 10) {
      Object stored = _row.getValue(name.substring(10));
      if (stored instanceof List) {
        List<Object> list = new ArrayList<Object>((List<?>) stored);
        list.remove(args[0]);
        setFieldValue(name.substring(10), list);
      }
      return null;
    }
    if (argc == 1 && name.startsWith("set") && name.length() > 3) {
      setFieldValue(proxy, name.substring(3), args[0]);
      return null;
    }
    throw new UnsupportedOperationException(name + " of the stand-in entity " + _row.getType().getName());
  }

  @SuppressWarnings("unchecked")
  public Object addArrayElement(Object self, String arrayName, Object element) {
    IEntityPropertyInfo property = property(arrayName);
    if (property instanceof StandInPropertyInfo && ((StandInPropertyInfo) property).isArray()) {
      linkToOwner(self, (StandInPropertyInfo) property, element);
    }
    Object stored = _row.getValue(arrayName);
    List<Object> list = stored instanceof List ? new ArrayList<Object>((List<Object>) stored) : new ArrayList<Object>();
    list.add(element);
    setFieldValue(arrayName, list);
    return null;
  }

  /** The values of the row as a map, for tests and messages. */
  public Map<String, Object> getValues() {
    return new LinkedHashMap<String, Object>(_row.getValues());
  }
}
