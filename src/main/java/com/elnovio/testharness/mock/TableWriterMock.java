package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.QueryProcessorUtil;
import com.elnovio.pl.system.database.entitywriter.TableWriter;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Versionable;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.NotImplementedException;

/**
 * Every write goes to the EntitySourceMock from DatabaseDependencies; the cast fails if any other
 * entity source is set up.
 */
public class TableWriterMock implements TableWriter
{
  @Override
  public int updateWithVersion(final KeyableBean bean, final Integer version, final boolean ignoreVersionConflicts)
  {
    // Mimics an optimistic-lock UPDATE: when the stored version differs, 0 rows are reported and
    // nothing is written.
    if ( !ignoreVersionConflicts && bean instanceof Versionable )
    {
      final EntitySourceMock mock = ( EntitySourceMock ) DatabaseDependencies.getEntitySource();
      final KeyableBean keyableBean = mock.loadBean( bean.getID() );
      if (!Objects.equals(((Versionable)keyableBean).getBeanVersion(), version))
      {
        return 0;
      }
    }
    return update(bean);
  }

  @Override
  public void updateMultipleColumnsForBeans( Map beansToProcess )
  {
    EntitySourceMock mock = ( EntitySourceMock ) DatabaseDependencies.getEntitySource();
    Bundle b = new EntityBundleImpl();
    Iterator iterator = beansToProcess.entrySet().iterator();
    while(iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      KeyableBean bean = (KeyableBean)entry.getKey();
      Collection columns = (Collection)entry.getValue();

      KeyableBean keyableBean = mock.loadBean(bean.getID());

      // The stored copy is added to a throwaway bundle first, because setFieldValue needs the bean
      // to be in a writable bundle.
      keyableBean = ( KeyableBean ) b.add(keyableBean);

      Iterator columnsIt = columns.iterator();
      while(columnsIt.hasNext())
      {
        IEntityPropertyInfo info = (IEntityPropertyInfo)columnsIt.next();
        // Raw values are copied, so no getter logic runs on the source bean.
        keyableBean.setFieldValue(info, InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(info));
      }

      mock.updateBean(keyableBean);
    }
  }

  /**
   * Insert a collection of beans at once.
   *
   * @param beans a <code>Collection</code> value
   */
  @Override
  public void insert(Collection beans)
  {
    Iterator iterator = beans.iterator();
    while(iterator.hasNext())
    {
      Bean bean = (Bean)iterator.next();
      if (!(bean instanceof KeyableBean))
      {
        throw new IllegalArgumentException( "Mock only supports inserting keyable beans" );
      }
      KeyableBean kBean = (KeyableBean)bean;

      EntitySourceMock mock = ( EntitySourceMock ) DatabaseDependencies.getEntitySource();

      // An ID already in the mock store fails like a duplicate primary key, and beans earlier in
      // the same collection stay inserted.
      KeyableBean keyableBean = mock.loadBean(kBean.getID());
      if (keyableBean != null)
      {
        throw new DBException("bean " + keyableBean + " already in mock DB");
      }

      Bundle b = new EntityBundleImpl();
      kBean = (KeyableBean) b.add(kBean);

      mock.addBean(kBean);
    }
  }

  /**
   * Insert a row into the specified table, using the given column-value
   * mapping.
   *
   * @param values a <code>Map from IEntityPropInfo to value</code> value
   * @param type The entity type of the bean containing the values
   *
   */
  @Override
  public void insert(Map values, IEntityType type)
  {
    // An empty map writes nothing and does not even create a bean.
    if(values.isEmpty())
    {
      return;
    }
    Bundle b = new EntityBundleImpl();
    Bean bean = b.newBeanInstance(type);
    EntitySourceMock mock = ( EntitySourceMock ) DatabaseDependencies.getEntitySource();

    boolean foundColumn = false;

    Iterator valuesIt = values.entrySet().iterator();
    while(valuesIt.hasNext())
    {
      Map.Entry entry = (Map.Entry)valuesIt.next();
      IEntityPropertyInfo property = (IEntityPropertyInfo)entry.getKey();

      DBColumnMetadata column = DBColumnMetadata.getColumn(property);

      TableMetadata table = column.getTable();
      // Both sides come from the same column, so this is always true and every entry in the map
      // gets set.
      if(table == column.getTable())
      {
        bean.setFieldValue(property, entry.getValue());
        foundColumn = true;
      }
    }
    if(foundColumn)
    {
      mock.updateBean(bean);
    }
  }

  /**
   * UPDATE a bean by copying its changed column, array and link properties
   * onto the copy held in the mock entity source.
   *
   * @param bean a <code>KeyableBean</code> value
   */
  @Override
  public int update(KeyableBean bean)
  {
    Bundle b = new EntityBundleImpl();
    EntitySourceMock mock = ( EntitySourceMock ) DatabaseDependencies.getEntitySource();
    KeyableBean keyableBean = mock.loadBean(bean.getID());

    keyableBean = ( KeyableBean ) b.add(keyableBean);

    Iterator iterator = bean.getChangedProperties().iterator();
    while(iterator.hasNext())
    {
      IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo)iterator.next());
      // Only stored columns, arrays and links are copied; other changed properties are not
      // written.
      if(info.isNonDenormColumnOrArrayOrLink())
      {
        keyableBean.setFieldValue(info, InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(info));
      }
    }
    mock.updateBean(keyableBean);

    // Always reports one row, whatever the version.
    return 1;
  }

  /**
   * Not supported by the mock.
   */
  @Override
  public int update(Map values, Query q, boolean falseToNotUpdateBeanVersion)
  {
    throw new NotImplementedException();
  }

  /**
   * Update a collection of beans at once.
   *
   * @param values a <code>Map from IEntityPropInfo to value</code> value
   * @param q The query which the predicate used to query for the values to update
   */
  @Override
  public int update(Map values, Query q)
  {
    Bundle b = new EntityBundleImpl();
    EntitySourceMock mock = ( EntitySourceMock ) DatabaseDependencies.getEntitySource();

    // Rows are taken from running the query now, and the count returned covers only beans that got
    // at least one value.
    List resultsAsList = QueryProcessorUtil.getResultsAsList(q.getProcessor());
    int numBeans = 0;

    Iterator iterator = resultsAsList.iterator();
    while(iterator.hasNext())
    {
      KeyableBean bean = (KeyableBean)iterator.next();

      bean = ( KeyableBean ) b.add(bean);

      boolean foundColumn = false;

      Iterator valuesIt = values.entrySet().iterator();
      while(valuesIt.hasNext())
      {
        Map.Entry entry = (Map.Entry)valuesIt.next();
        IEntityPropertyInfo property = (IEntityPropertyInfo)entry.getKey();

        DBColumnMetadata column = DBColumnMetadata.getColumn(property);

        TableMetadata table = column.getTable();
        if(table == column.getTable())
        {
          bean.setFieldValue(property, entry.getValue());
          foundColumn = true;
        }
      }
      if(foundColumn)
      {
        mock.updateBean(bean);
        numBeans++;
      }
    }
    return numBeans;
  }

  /**
   * Not supported by the mock.
   */
  @Override
  public int update(Map<IEntityPropertyInfo, Object> values, Query q, int chunkSize)
  {
    throw new NotImplementedException();
  }

  /**
   * Delete beans from the database. Beans selected based on query result restrictions.
   *
   * @param restriction The query which the predicate used to select beans to delete
   * @return # of beans deleted
   */
  @Override
  public int delete(Query restriction)
  {
    IQueryBeanResult processor = restriction.getProcessor();
    List resultsAsList = QueryProcessorUtil.getResultsAsList(processor);

    Iterator iterator = resultsAsList.iterator();
    while(iterator.hasNext())
    {
      Bean bean = (Bean)iterator.next();
      if (!(bean instanceof KeyableBean))
      {
        throw new IllegalArgumentException( "Mock only supports deleting keyable beans" );
      }
      KeyableBean kBean = (KeyableBean)bean;

      EntitySourceMock mock = ( EntitySourceMock ) DatabaseDependencies.getEntitySource();
      mock.removeBean(kBean);
    }
    // Every row matched counts as deleted, since a bean that is not keyable throws before this
    // point.
    return resultsAsList.size();
  }

  /**
   * Delete all entries of the given type
   * @param type the type to delete all entries for
   */
  @Override
  public void deleteAll(IEntityType type)
  {
    EntitySourceMock mock = ( EntitySourceMock ) DatabaseDependencies.getEntitySource();
    Collection beansByType = mock.getAllBeansByType(type);
    for (Iterator i = beansByType.iterator(); i.hasNext(); ) {
      KeyableBean bean = (KeyableBean) i.next();
      mock.removeBean(bean);
    }
  }
}
