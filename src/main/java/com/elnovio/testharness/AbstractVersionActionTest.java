package com.elnovio.testharness;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.datamodel.DBTestUtil;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.GenericRowHandler;
import com.elnovio.pl.system.database.query.KeyHandler;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import entity.KeyableBean;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;
import gw.testharness.BeforeUpgradeVersionActionTest;
import gw.testharness.ChangesSchema;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import java.util.List;

import junit.framework.TestCase;

/**
 * Base class that version action tests should extend. Includes useful methods for manipulating
 * schema and reading / writing values to the database.
 *
 */
@ServerTest
@ChangesSchema
@BeforeUpgradeVersionActionTest(applicableTo = UpgradeApplicableTo.Platform, majorVersion = 3)
public abstract class AbstractVersionActionTest extends TestBase
{
  protected AbstractVersionActionTest(String name)
  {
    super(name);
  }

  @Override
  protected void afterMethod(Throwable possibleException) throws Exception
  {
    super.afterMethod(possibleException);

    // ensure that there is no context present from the previous test method
    Upgrader.clearUpgrader((Upgrader) Upgrader.getActiveContext());
  }

  /**
   * Reads entity IDs to a list.
   *
   * @param sql    a select statement that select's the IDs of every entity being loaded. If there
   *               is a name collision between the ID ones and another table, the ID columns must be
   *               prefixed by the table name, followed by a period. For example:
   *               "entity.ID1" or "entity.ID2".
   * @param eitRod the entity type to load
   * @return a list containing the IDs.
   */
  protected List readIds(String sql, IEntityType eitRod)
  {
    ResultSetHandler resultSetHandler = new KeyHandler(eitRod);
    DatabaseDependencies.getDatabaseAccessor().read(resultSetHandler, sql);
    return resultSetHandler.getResults();
  }

  /**
   * Replaces with SQL in the form of NULL or literal values for the given object. For example, the
   * object returned will be of the form: 'FOO' ( for Strings), or 1 (for integer values). The
   * literals are populated based on the database implementation.
   *
   * @param object contains value being converted. May be null.
   */
  protected String getSQLLiteral(Object object)
  {
    // Null becomes the SQL keyword NULL rather than a quoted string.
    return (object == null ? "NULL" : SQLUtil.getSQLStringValue(object));
  }

  /**
   * Executes DML statements given as a list of WrappedSQLStatement.
   *
   * @param statements the list of WrappedSQLStatements to execute.
   */
  protected void executeDMLStatements(WrappedSQLStatement[] statements) throws Exception
  {
    DBTestUtil.updateInTx(statements);
  }

  /**
   * Sets a value on a bean using normal DB access.
   *
   * @param id         the ID of the bean; must match exactly one row
   * @param columnName name of a column in the entity's table; for arrays, add the array position
   *                   to the column name (e.g. EntityName2List)
   * @param value      the value to set
   */
  protected void setValueOnBean(final Key id, final String columnName, final Object value)
      throws Exception
  {
    DatabaseTransactionUtil.executeInTx(new ActiveUserTransaction()
    {
      @Override
      public void run() throws Exception
      {
        // The SQL is built by concatenation; columnName is inserted as given and the value goes
        // through getSQLLiteral.
        int rowsUpdated = DatabaseDependencies.getDatabaseAccessor().update(
            "UPDATE "
                + TableMetadata.getTableName(id.getType())
                + " SET "
                + columnName
                + " = "
                + getSQLLiteral(value)
                + " WHERE "
                + TableMetadata.getColumnMetadata(KeyableBean.ID_DYNPROP.get(id.getType()))
            .getColumnName() + " = " + getSQLLiteral(id)
        );
        // Fails the transaction's test unless exactly one row was updated, so an ID matching no
        // row is caught.
        TestCase.assertEquals(1, rowsUpdated);
      }
    });
  }

  /**
   * Gets a value from a bean using normal DB access.
   *
   * @param id         the ID of the bean
   * @param columnName name of a column in the entity's table; for arrays, add the array position
   *                   to the column name (e.g. EntityName2List)
   * @param expected   the value expected
   * @param type       the type used to read the value
   */
  protected void assertValueOnBean(Object expected, Key id, String columnName, GWJdbcType type)
  {
    ResultSetHandler handler = new GenericRowHandler(new GWJdbcType[]{type});
    DatabaseDependencies.getDatabaseAccessor().read(handler, "SELECT " + columnName + " FROM "
        + TableMetadata.getTableName(id.getType()) + " WHERE "
        + TableMetadata.getColumnMetadata(KeyableBean.ID_DYNPROP.get(id.getType())).getColumnName()
        + " = " + getSQLLiteral(id));
    List results = handler.getResults();
    // Exactly one row must match; the single selected column is then compared.
    assertEquals(1, results.size());

    assertEquals(expected, ((Object[]) results.get(0))[0]);
  }

  /**
   * Adds a column to a table through DDL generation.
   *
   * @param tableName  name of the table to which to add the column.
   * @param columnName name of the column to add.
   * @param dataType   type of the column to add.
   */
  protected void addColumn(String tableName, String columnName, IDataType dataType) throws Exception
  {
    // DDL requires a started database, checked before any catalog lookup.
    checkDBStarted();

    DBSupport support = DatabaseDependencies.getDatabase().getDBSupport();
    // Adding is skipped when the column already exists, so repeated calls do nothing.
    if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().columnExists(tableName, columnName))
    {

      String type = support.getSQLType(dataType);
      // The DDL support may return several statements; all run in one transaction.
      final String[] ddls = DatabaseDependencies.getDatabase().getDBDdlSupport().getAddColumnSQL(
          tableName,
          columnName + " " + type);

      DatabaseTransactionUtil.executeInTx(new ActiveUserTransaction()
      {
        @Override
        public void run() throws Exception
        {
          for (String ddl : ddls)
          {
            DatabaseDependencies.getDatabaseAccessor().update(ddl);
          }
        }
      });
    }
  }

  /**
   * Removes a column from a table through DDL generation.
   *
   * @param tableName  name of the table to from which drop the column.
   * @param columnName name of the column to drop.
   */
  protected void dropColumn(final String tableName, final String columnName) throws Exception
  {
    checkDBStarted();

    DBCatalogSupport catalog = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    // Dropping is skipped when the column is absent, so repeated calls do nothing.
    if (catalog.columnExists(tableName, columnName))
    {
      DatabaseTransactionUtil.executeInTx(new ActiveUserTransaction()
      {
        @Override
        public void run() throws Exception
        {
          String[] ddls =
              DatabaseDependencies.getDatabase().getDBDdlSupport().getDropColumnSQL(tableName, columnName);
          for (String ddl : ddls)
          {
            DatabaseDependencies.getDatabaseAccessor().update(ddl);
          }
        }
      });
    }
  }

  /**
   * Returns the active {@link Upgrader} context.
   *
   * @return Upgrader the active Upgrader
   */
  protected Upgrader newUpgrader()
  {
    // Returns the active context instead of creating a new Upgrader, despite the name.
    return (Upgrader) Upgrader.getActiveContext();
  }

  /**
   * Requires that the DB has been started. This is used for DDL tests that require the DB to either
   * exist or not exist.
   */
  private void checkDBStarted()
  {
    assertTrue(
        "Cannot perform this DDL operation until the DB has been started. " +
            "You probably called this method too early in the test cycle. Try calling it " +
            "in setupData() or setUp() instead.",
        DatabaseDependencies.getDatabase().isStarted());
  }

  protected void flushCaches() throws GWLifecycleException
  {
    PLDependencies.getGlobalCache().flushCaches();
  }

  protected KeyableBean loadBean(Key id)
  {
    return DatabaseDependencies.getEntitySource().loadBean(id);
  }

  protected String getTableName(IEntityType eitRod)
  {
    return TableMetadata.getTableMetadata(eitRod).getTableName();
  }

  protected String getColumnName(IEntityPropertyInfo propertyInfo)
  {
    return DBColumnMetadata.getColumn(propertyInfo).getColumnName();
  }
}
