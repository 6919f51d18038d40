// Stand-in for the stand-in server's database as its queries and loads read it: it holds what the platform's default
// data gives (systemtables.xml) in its plainest form, the default root group (ID 1, public ID default_data:1, named
// "Default Root Group", no other field), read only as an entity read from the database is. A query of groups finds it
// when it passes the comparisons of the query's restriction (as text, ignoring case where asked), a load finds it by its
// key; it holds nothing else.
package com.elnovio.pl.system.server;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultDataEntitySource implements EntitySource, QueryHelper {
  private final KeyableBean _rootGroup;

  public DefaultDataEntitySource() {
    IEntityType type = StandInEntityType.named("Group");
    EntityRow row = new EntityRow(type);
    row.setValue("ID", new Key(type, 1));
    row.setValue("PublicID", "default_data:1");
    row.setValue("Name", "Default Root Group");
    _rootGroup = (KeyableBean) BeanProxy.newBeanInstanceForRead(row);
  }

  public List fetchBeansDirectly(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize) {
    if (!query.getQueryType().isAssignableFrom(_rootGroup.getIntrinsicType())) {
      return Collections.emptyList();
    }
    for (Predicate predicate : ((TableObjectImpl) query.getPrimaryTableObject()).getRestriction()._predicates) {
      ComparisonPredicate comparison = (ComparisonPredicate) predicate;
      String field = String.valueOf(_rootGroup.getFieldValue(comparison.getColumn().getProperty()));
      String value = String.valueOf(comparison.getValue());
      if (!comparison.getRelop().accepts(comparison.isIgnoreCase() ? field.compareToIgnoreCase(value) : field.compareTo(value))) {
        return Collections.emptyList();
      }
    }
    return Collections.singletonList(_rootGroup);
  }

  public KeyableBean loadBean(Key id) {
    return _rootGroup.getID().equals(id) ? _rootGroup : null;
  }

  public List loadBeans(Collection ids) {
    List<KeyableBean> beans = new ArrayList<KeyableBean>();
    for (Object id : ids) {
      if (loadBean((Key) id) != null) {
        beans.add(_rootGroup);
      }
    }
    return beans;
  }

  public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo arrayInfo) {
    return Collections.emptySet();
  }

  public Set<Key> loadEffDatedArrayIds(EffDatedKey key, IArrayPropertyInfo arrayInfo) {
    return Collections.emptySet();
  }

  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, IArrayPropertyInfo arrayInfo) {
    return Collections.emptyMap();
  }

  public Set<Key> loadEffDatedIds(EffDatedKey key) {
    return Collections.emptySet();
  }

  public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys) {
    return Collections.emptyMap();
  }
}
