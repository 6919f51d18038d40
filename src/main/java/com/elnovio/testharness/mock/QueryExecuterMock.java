/*
 * Executes queries in memory for tests: QueryBeanEvaluator picks the primary beans each leaf query
 * matches, and each bean becomes one or more Object[] rows of column values. executeQuery first
 * rewrites the order-by columns, appends any sort column missing from the select list and records
 * its row index. It then builds rows recursively through grouping queries, sorts them, removes
 * duplicates for distinct queries and cuts out the requested page. getNumRows counts matches
 * without the sort, distinct or paging steps. init registers an instance with
 * DatabaseDependencies.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.BeanPathBasedSQLFunction;
import com.elnovio.commons.system.database.ExpressionBasedSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.database.impl.TableAliasGenerator;
import com.elnovio.pl.system.database.impl.UnionQuery;
import com.elnovio.pl.system.database.query.impl.QueryExecuter;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.mock.filter.QueryBeanEvaluator;
import com.elnovio.testharness.mock.filter.QueryBeanEvaluatorResult;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.java.IJavaType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueryExecuterMock implements QueryExecuter
{
  public static void init()
  {
    QueryExecuter exec = new QueryExecuterMock();
    DatabaseDependencies.setQueryExecuter(exec);
  }

  /**
   * Returned rows can be wider than columns, because sort columns absent from the select list are
   * appended to the end of each row. Example: columns [name] with order by [date, name] gives rows
   * of [name, date].
   */
  public List executeQuery(Query query, QueryColumnBeanPath[] columns, OrderByColumn[] obColumns, int startRow, int chunkSize)
  {
    List<PositionalOBColumn> orderByColumns = convertOBColumns(obColumns, query);
    List<QueryColumnBeanPath> queryColumns = addOBColumnsIfMissing(columns, orderByColumns);
    List rows = processQuery(query, orderByColumns, queryColumns);

    //First, sort results
    Collections.sort(rows, new QueryExecutorMockSortComparator(orderByColumns));

    //Second, reduce result set if request distinct
    if (query.isDistinct())
    {
      // Keeps the first of each group of rows that the distinct comparator finds equal and removes
      // the later ones. Stepping i back after a removal re-examines the row that shifted into that
      // index. The cost is quadratic in the row count.
      for (int pos = 0; pos < rows.size(); pos++)
      {
        Object[] row = (Object[])rows.get(pos);
        for (int i = pos + 1; i < rows.size(); i++)
        {
          Object[] compareRow = (Object[])rows.get(i);
          if (QueryExecutorMockDistinctComparator.compareStatic(row, compareRow) == 0)
          {
            rows.remove(i);
            i--;
          }
        }

      }
    }

    //Third, cut the subset of rows requested
    if (chunkSize == -1)
    {
      startRow = 0;
      chunkSize = rows.size();
    }
    else if (rows.size() <= startRow)
    {
      return new ArrayList();
    }
    else if (rows.size() < startRow + chunkSize)
    {
      chunkSize = rows.size() - startRow;
    }
    // subList is a view over rows.
    return rows.subList(startRow, chunkSize == -1 ? rows.size() : startRow + chunkSize);
  }

  /**
   * Both sides of a grouping query get the same column list, so their rows have equal length,
   * which matches() requires before two rows can pair up. Nested grouping queries recurse down to
   * their leaves.
   */
  private List processQuery(Query query, List obColumns, List<QueryColumnBeanPath> columns)
  {
    if (query instanceof GroupingQuery)
    {
      GroupingQuery gquery = (GroupingQuery) query;
      List lhs = processQuery(gquery.getLhs(), obColumns, columns);
      List rhs = processQuery(gquery.getRhs(), obColumns, columns);
      return filterResults(lhs, rhs, gquery instanceof UnionQuery);
    }
    else
    {
      TableAliasGenerator.generate(query.getPrimaryTableObject()); //Stamp the query table alias, so query beans can be evaluated
      return processLeafQuery(query, obColumns, columns);
    }
  }

  /**
   * Copies the requested columns into a growable list. It then sets on each order-by column the
   * index where its value will sit in every row, appending the sort column when no equal column is
   * already selected.
   */
  private List<QueryColumnBeanPath> addOBColumnsIfMissing(QueryColumnBeanPath[] columns, List<PositionalOBColumn> orderByColumns)
  {
    List<QueryColumnBeanPath> retColumns = new ArrayList<QueryColumnBeanPath>(Arrays.asList(columns));
    for (int i = 0; i < orderByColumns.size(); i++)
    {
      PositionalOBColumn orderByColumn = orderByColumns.get(i);
      int position = findColumnOrAdd(retColumns, orderByColumn);
      orderByColumn.setPosition(position);
    }

    return retColumns;
  }

  private int findColumnOrAdd(List<QueryColumnBeanPath> columns, PositionalOBColumn orderByColumn)
  {
    for (int i = 0; i < columns.size(); i++)
    {
      QueryColumnBeanPath beanPath = columns.get(i);
      if (beanPath.equals(orderByColumn.getSortColumn()))
      {
        return i;
      }
    }
    columns.add(orderByColumn.getSortColumn());
    return columns.size() - 1;
  }

  /**
   * Pairs each lhs row with the first equal rhs row and removes that rhs row, so each rhs row
   * matches at most once; this mutates rhs. Matched lhs rows are always kept, and unmatched ones
   * only for a union, which then also appends the rhs rows left over. Example: lhs [A, B] and rhs
   * [B, C] give [A, B, C] for a union and [B] otherwise.
   */
  private List filterResults(List lhs, List rhs, boolean isUnion)
  {
    List results = new ArrayList();
    Object[] matchingColumns;
    Object[] columns;
    for (int i = 0; i < lhs.size(); i++)
    {
      columns = (Object[]) lhs.get(i);
      matchingColumns = removeMatch(columns, rhs);
      if (matchingColumns != null)
      {
        results.add(columns);
      }
      else
      {
        if (isUnion)
        {
          results.add(columns);
        }
      }
    }
    if (isUnion)
    {
      results.addAll(rhs);
    }
    return results;
  }

  private Object[] removeMatch(Object[] columns, List rhs)
  {
    Object[] rhsColumn;
    for (Iterator iterator = rhs.iterator(); iterator.hasNext();)
    {
      rhsColumn = (Object[]) iterator.next();
      if (matches(columns, rhsColumn))
      {
        iterator.remove();
        return rhsColumn;
      }
    }
    return null;
  }

  /**
   * Rows of different lengths never match. Otherwise every column pair must compare as zero under
   * compareObjects.
   */
  private boolean matches(Object[] columns, Object[] rhsColumn)
  {
    if (columns.length == rhsColumn.length)
    {
      for (int i = 0; i < columns.length; i++)
      {
        if (QueryExecutorMockSortComparator.compareObjects(columns[i], rhsColumn[i]) != 0)
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  private List processLeafQuery(Query query, List obColumns, List<QueryColumnBeanPath> columns)
  {
    QueryBeanEvaluator eval = new QueryBeanEvaluator(query);
    QueryBeanEvaluatorResult queryBeanEvaluatorResult = eval.filter();
    List primaryBeans = new ArrayList(queryBeanEvaluatorResult.getPrimaryBeans());

    Collections.sort(primaryBeans, new QueryExecutorMockSortComparator(obColumns));

    List rows = new ArrayList();
    for (Iterator iterator = primaryBeans.iterator(); iterator.hasNext();)
    {
      Bean bean = (Bean) iterator.next();
      // One row per bean before array expansion, indexed like columns, including any appended sort
      // columns.
      Object[] columnValues = new Object[columns.size()];
      for (int i = 0; i < columns.size(); i++)
      {
        QueryColumnBeanPath column = columns.get(i);
        if (column.getSqlFunction() != null)
        {
          columnValues[i] = getColumnValueFromFunction(column, bean);
        }
        else if(!TypeUtil.isNominallyOrStructurallyAssignable(column.getRootType(), bean.getIntrinsicType()))
        {
          //Just set the value to null if the entity doesn't contain this column
          columnValues[i] = null;
        }
        else
        {
          // Re-creates the path as the mock bean path subclass, so link steps are read as
          // evaluateLink below defines.
          column = createMockBeanPath(column);
          Object leafFieldValue = column.getLeafFieldValue(bean);
          // An edge foreign key array reached through the path holds at most one element. It is
          // unwrapped to that element, or to null when empty, so it is not expanded into extra
          // rows later.
          if (isEdgeForeignKey(column) && leafFieldValue instanceof Object[])
          {
            Object[] objectAsArray = (Object[]) leafFieldValue;
            assert objectAsArray.length < 2;
            leafFieldValue = objectAsArray.length == 0 ? null : objectAsArray[0];
          }

          // The row stores the referenced bean's ID rather than the bean.
          if (leafFieldValue instanceof KeyableBean)
          {
            leafFieldValue = ((KeyableBean) leafFieldValue).getID();
          }
          columnValues[i] = leafFieldValue;
        }
      }
      List valuesToAdd = new ArrayList();
      // Array-valued columns fan out into several rows here.
      processArrayColumnValues(valuesToAdd, columnValues, 0, new Object[columnValues.length]);
      rows.addAll(valuesToAdd);
    }
    return rows;
  }

  /**
   * True only when the path has links, its last link property is an array marked as an edge
   * foreign key array, and the leaf property is a link. A path without links is never treated as
   * one.
   */
  private boolean isEdgeForeignKey(QueryColumnBeanPath column)
  {
    final BeanPath.Link[] links = column.getLinks();
    if (links != null && links.length > 0)
    {
      IEntityPropertyInfo edgeLinkArray = (IEntityPropertyInfo) links[links.length - 1].getLinkProperty();
      IEntityPropertyInfo link = (IEntityPropertyInfo) column.getLeafProperty();
      return
          edgeLinkArray != null &&
          InternalMethods.asIQueryablePropertyInfoInternal(edgeLinkArray).isArray() &&
          InternalMethods.asIEntityPropInfoInternal(edgeLinkArray).asArray().isEdgeFKArray() &&
          link != null && InternalMethods.asIQueryablePropertyInfoInternal(link).isLink();
    }
    return false;
  }

  /**
   * A null obColumns yields an empty list. For a view entity return type, each sort column is
   * translated into paths the in-memory beans can evaluate. A view column naming an entity expands
   * into that entity's display-name sort columns, a plain view column uses its backing bean path,
   * a typekey gets a path built on the return type, and anything else is re-rooted at the view's
   * primary type. Every produced column keeps the direction of the column it came from.
   */
  private List<PositionalOBColumn> convertOBColumns(OrderByColumn[] obColumns, Query query)
  {
    List<PositionalOBColumn> orderByColumns = new ArrayList<PositionalOBColumn>();
    if (obColumns != null)
    {
      for (int i = 0; i < obColumns.length; i++)
      {
        OrderByColumn column = obColumns[i];
        QueryColumnBeanPath sortColumn = column.getSortColumn();
        if (InternalMethods.asIEntityTypeInternal(query.getReturnType()).isViewEntity())
        {
          //A view entity can only contribute columns that are in the view, from an entity reference in the view
          //or for a view entity key

          IEntityPropInfoInternal leafProperty = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) sortColumn.getLeafProperty());
          if (leafProperty.isViewEntityColumn())
          {
            if (leafProperty.asViewEntityColumn().isViewEntityName())
            {
              //The path in the view entity column starts at the last view entity in the path, so the sort columns
              //are looked up relative to the query type
              String path = leafProperty.asViewEntityColumn().getPath();
              QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityColumn().getQueryColumnBeanPath();
              Entity entity = PLDependencies.getDisplayNamesLoader().getEntity(queryColumnBeanPath.getLeafProperty().getFeatureType());
              List queryColumns = entity.getSortColumns(query.getQueryType().getRelativeName() + "." + path);
              for (Iterator queryColumnIt = queryColumns.iterator(); queryColumnIt.hasNext();)
              {
                OrderByColumn orderByColumn = (OrderByColumn) queryColumnIt.next();
                orderByColumns.add(new PositionalOBColumn(orderByColumn.getSortColumn(), column.getDirection()));
              }
            }
            else
            {
              QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityColumn().getQueryColumnBeanPath();
              orderByColumns.add(new PositionalOBColumn(queryColumnBeanPath, column.getDirection()));
            }
          }
          else if (leafProperty.isTypekey())
          {
            QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityTypekey().createQueryColumnBeanPath(query.getReturnType());
            orderByColumns.add(new PositionalOBColumn(queryColumnBeanPath, column.getDirection()));
          }
          else
          {
            String viewEntityPath = sortColumn.getPathFromRoot();
            QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(query.getReturnType()).getViewPrimaryType(), viewEntityPath);
            orderByColumns.add(new PositionalOBColumn(queryColumnBeanPath, column.getDirection()));
          }
        }
        else if(TypeUtil.isNominallyOrStructurallyAssignable(sortColumn.getRootType(), query.getReturnType()))
        {
          //If the sort column is actually a column on the returned type
          orderByColumns.add(new PositionalOBColumn(column.getSortColumn(), column.getDirection()));
        }
      }
    }
    return orderByColumns;
  }

  private Object getColumnValueFromFunction(QueryColumnBeanPath column, Bean bean)
  {
    final SQLFunction function = column.getSqlFunction();
    if (function instanceof ExpressionBasedSQLFunction)
    {
      //NOTE: This function will work as long as it matching any bean property. If p1 is a path on the entity other than main,
      //it will do that on the bean instead of the same path on the main property. Will work in practice, though.
      StringUtil.VariableMap vm = new StringUtil.VariableMap() {
        public String getValue(String variableName)
        {
          int i = Integer.parseInt(variableName);
          return "v" + i;
        }
      };
      String subsExpr = StringUtil.substitute(((ExpressionBasedSQLFunction) function).getExpression(), vm);
      GosuExpression expr = new GosuExpression(subsExpr);
      SymbolSet symbolSet = new SymbolSet();
      // Bean paths are bound in order to v1, v2 and so on, so the n-th bean path of the function
      // supplies variable n.
      int num = 1;
      for (Iterator iterator = function.getBeanPaths().iterator(); iterator.hasNext();)
      {
        QueryColumnBeanPath beanPath = (QueryColumnBeanPath) iterator.next();
        IPropertyInfo leafProperty = beanPath.getLeafProperty();
        // A property read straight off the root type, with no links, uses the raw stored field
        // value. Any other path is evaluated through a plain BeanPath.
        if (leafProperty != null && leafProperty.getOwnersType() == beanPath.getRootType() && beanPath.getLinks().length == 0)
        {
          IEntityPropertyInfo ep = (IEntityPropertyInfo) leafProperty;
          symbolSet.add("v" + num, ep.getFeatureType(), InternalMethods.asBeanInternal(bean).getRawFieldValue(ep));
        }
        else
        {
          BeanPath path = new BeanPath(beanPath.getFullPath()); //Need to strip away any bean function
          symbolSet.add("v" + num, path.getLeafProperty().getFeatureType(), path.getLeafFieldValue(bean));
        }
        num++;
      }
      Object value = expr.getValue(symbolSet.getSymbols());

      IQueryablePropertyInfo mainProperty = function.getMainPropertyBeanPath().getQueryableProperty();

      //Without driver information, the data loses its type after a gosu expression
      if (value instanceof Number)
      {
        Class propertyType = ((IJavaType) mainProperty.getFeatureType()).getIntrinsicClass();
        // Only Integer properties are narrowed; other numeric results keep whatever Number type
        // the expression produced.
        if (propertyType == Integer.class)
        {
          value = ((Number) value).intValue();
        }
      }

      mainProperty.getFeatureType();
      return value;
    }
    else if (function instanceof BeanPathBasedSQLFunction)
    {
      QueryColumnBeanPath mainPropertyBeanPath = function.getMainPropertyBeanPath();
      IPropertyInfo leafProperty = mainPropertyBeanPath.getLeafProperty();
      if (leafProperty != null && leafProperty.getOwnersType() == mainPropertyBeanPath.getRootType() && mainPropertyBeanPath.getLinks().length == 0)
      {
        return mainPropertyBeanPath.getLeafFieldValue(bean);
      }
      else if (mainPropertyBeanPath.getLinks().length > 0)
      {
        return new BeanPath(mainPropertyBeanPath.getFullPath()).getLeafFieldValue(bean);
      }
      else
      {
        IEntityPropertyInfo ep = (IEntityPropertyInfo) mainPropertyBeanPath.getQueryableProperty();
        return InternalMethods.asBeanInternal(bean).getRawFieldValue(ep);
      }
    }
    else
    {
      throw new IllegalStateException("SQL Function does not have property asssociate with it: " + function);
    }
  }

  /**
   * Expands array-valued columns into the cross product of their elements, recursing once per
   * non-empty array column. Scalars and empty arrays are copied unchanged, so an empty array stays
   * in the row as the value. Each element gets a fresh row that copies only the prefix before
   * currentCol. Example: [a, [x, y], [1, 2]] gives [a, x, 1], [a, x, 2], [a, y, 1], [a, y, 2].
   */
  private void processArrayColumnValues(List retList, Object[] columnValues, int currentCol, Object[] startValues)
  {
    while (currentCol < columnValues.length && (!(columnValues[currentCol] instanceof Object[]) || ((Object[]) columnValues[currentCol]).length == 0))
    {
      startValues[currentCol] = columnValues[currentCol];
      currentCol++;
    }
    if (currentCol == columnValues.length)
    {
      retList.add(startValues);
    }
    else
    {
      Object[] values = (Object[]) columnValues[currentCol];
      if (values.length == 0)
      {
        retList.add(startValues);
      }
      else
      {
        for (int i = 0; i < values.length; i++)
        {
          Object value = values[i];
          Object[] cloneValues = new Object[columnValues.length];

          for (int j = 0; j < currentCol; j++)
          {
            Object startValue = startValues[j];
            cloneValues[j] = startValue;
          }
          cloneValues[currentCol] = value;

          processArrayColumnValues(retList, columnValues, currentCol + 1, cloneValues);
        }
      }
    }
  }

  /**
   * For a grouping query, both sides select only the ID of the query type, so rows pair up by ID
   * and the count is the number of rows filterResults keeps. A leaf query counts the beans
   * QueryBeanEvaluator accepts.
   */
  public int getNumRows(Query query, List<QueryColumnBeanPath> selectColumns)
  {
    if (query instanceof GroupingQuery)
    {
      GroupingQuery gquery = (GroupingQuery) query;

      IColumnPropertyInfo idProp = (IColumnPropertyInfo) KeyableBean.ID_DYNPROP.get(gquery.getQueryType());
      List<QueryColumnBeanPath> idColumn = Collections.singletonList(new QueryColumnBeanPath(idProp));

      List lhs = processQuery(gquery.getLhs(), Collections.EMPTY_LIST, idColumn);
      List rhs = processQuery(gquery.getRhs(), Collections.EMPTY_LIST, idColumn);
      List filteredResults = filterResults(lhs, rhs, gquery instanceof UnionQuery);
      return filteredResults.size();
    }
    else
    {
      //Counts the primary beans that pass the query's filter
      QueryBeanEvaluator eval = new QueryBeanEvaluator(query);
      //Stamp the query table alias, so query beans can be evaluated
      TableAliasGenerator.generate(query.getPrimaryTableObject());
      QueryBeanEvaluatorResult queryBeanEvaluatorResult = eval.filter();
      return queryBeanEvaluatorResult.getPrimaryBeans().size();
    }
  }

  /**
   * The full count is computed first and then capped at limit.
   */
  public int getNumRowsLimitedBy(Query q, List<QueryColumnBeanPath> selectColumns, int limit)
  {
    return Math.min(getNumRows(q, selectColumns), limit);
  }

  /**
   * Rebuilds the column as a QueryExecutorMockBeanPath, keeping the SQL function separate from the
   * path when one is present.
   */
  private QueryExecutorMockBeanPath createMockBeanPath(QueryColumnBeanPath beanPath)
  {
    if (beanPath.getSqlFunction() == null)
    {
      return new QueryExecutorMockBeanPath(beanPath.getFullPath());
    }
    return new QueryExecutorMockBeanPath(beanPath.getSqlFunction(), beanPath.getPathWithoutFunction());
  }

  /**
   * QueryColumnBeanPath whose link steps read their values from in-memory beans.
   */
  private static class QueryExecutorMockBeanPath extends QueryColumnBeanPath
  {
    public QueryExecutorMockBeanPath(SQLFunction function, String beanPath)
    {
      super(function, beanPath);
    }

    public QueryExecutorMockBeanPath(String fullPath)
    {
      super(fullPath);
    }

    protected Object evaluateLink(IEntityPropertyInfo linkProperty, Object rootValue)
    {
      // Links backed by a database column are read as stored field values on the bean; other links
      // go through the property's accessor.
      if (linkProperty != null && InternalMethods.asIEntityPropInfoInternal(linkProperty).isColumnInDb())
      {
        return ((Bean) rootValue).getFieldValue(linkProperty); //Link columns stored in the database are read directly from the bean
      }
      return linkProperty.getAccessor().getValue(rootValue);
    }
  }
}
