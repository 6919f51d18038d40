// Stand-in for the platform's column of a query: a bean path from the queried type, optionally under an SQL function.
package com.elnovio.commons.system.database;

import com.elnovio.commons.metadata.beanpath.BeanPath;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;

public class QueryColumnBeanPath extends BeanPath {
  private final SQLFunction _sqlFunction;

  public QueryColumnBeanPath(IEntityPropertyInfo property) {
    super(property.getOwnersType_Entity(), property.getName());
    _sqlFunction = null;
  }

  public QueryColumnBeanPath(String fullPath) {
    super(fullPath);
    _sqlFunction = null;
  }

  public QueryColumnBeanPath(SQLFunction sqlFunction, String beanPath) {
    super(beanPath);
    _sqlFunction = sqlFunction;
  }

  public QueryColumnBeanPath(gw.entity.IEntityType rootType, String pathFromRoot) {
    super(rootType, pathFromRoot);
    _sqlFunction = null;
  }

  public SQLFunction getSqlFunction() {
    return _sqlFunction;
  }

  public String getPathWithoutFunction() {
    return getFullPath();
  }

  public IQueryablePropertyInfo getQueryableProperty() {
    return (IQueryablePropertyInfo) getLeafProperty();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof QueryColumnBeanPath && ((QueryColumnBeanPath) o).getFullPath().equals(getFullPath())
            && java.util.Objects.equals(((QueryColumnBeanPath) o)._sqlFunction, _sqlFunction);
  }

  @Override
  public int hashCode() {
    return getFullPath().hashCode();
  }
}
