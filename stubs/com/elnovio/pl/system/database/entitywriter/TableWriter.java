// Stand-in for the platform's writer of the rows of an entity table.
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.Query;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Map;

public interface TableWriter {
  int updateWithVersion(KeyableBean bean, Integer version, boolean ignoreVersionConflicts);

  void updateMultipleColumnsForBeans(Map beansToProcess);

  void insert(Collection beans);

  void insert(Map values, IEntityType type);

  int update(KeyableBean bean);

  int update(Map values, Query q, boolean falseToNotUpdateBeanVersion);

  int update(Map values, Query q);

  int update(Map<IEntityPropertyInfo, Object> values, Query q, int chunkSize);

  int delete(Query restriction);

  void deleteAll(IEntityType type);
}
