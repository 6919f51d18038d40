package com.elnovio.testharness.reporting;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.datatype.GWJdbcType;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.fest.assertions.Assertions;

/**
 * Convenient base class for ETL test cases, which makes assertions easier.
 */
@PublishInGosu
public abstract class EtlTestCaseBase implements EtlTestCase
{
    private final String _name;

    public EtlTestCaseBase(String name)
    {
        // Name is required at construction so every case can be identified in logs and in the
        // TestDone responses sent back by the driver.
        _name = Preconditions.checkNotNull(name, "EtlTestCase name cannot be null");
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public Group getGroup()
    {
        return Group.NORMAL;
    }

    @Override
    public int getPriorityWithinGroup()
    {
        // Cases that keep this default priority sort after every case with an explicit priority in
        // the same group, and then sort among themselves by name ignoring case.
        return Integer.MAX_VALUE;
    }

    public int countTable(String tableName)
    {
        // The table name is concatenated into the SQL as is, so it must be a real table name and
        // not user text.
        return executeIntQuery("SELECT COUNT(*) FROM " + tableName);
    }

    /**
     * Execute the specified SQL query, and return the results.  The results are
     * guaranteed to be in the same row and column order as they were returned for
     * the query.
     *
     * *************************************************************************
     * WARNING:
     * By using this method, you run a risk of creating a test case that will fail
     * if the database schema changes.  Keep in mind that when you use a string
     * literal passed into this method, your test case is making assumptions
     * about the database schema.
     * *************************************************************************
     *
     * @param query the SQL query to execute
     * @return The rows and columns of the query result
     *
     * @throws RuntimeException if the SQL statement cannot be executed
     */
    public List<List<Object>> executeQuery(String query)
    {
        return EtlSqlQuery.executeQuery(query);
    }

    /**
     * Execute the specified SQL query, which must return a single Int value, and
     * return the results.
     *
     * *************************************************************************
     * WARNING:
     * By using this method, you run a risk of creating a test case that will fail
     * if the database schema changes.  Keep in mind that when you use a string
     * literal passed into this method, your test case is making assumptions
     * about the database schema.
     * *************************************************************************
     *
     * @param query the SQL query to execute
     * @return The int result from the query, or null if the column was null, or
     * null if no rows were returned.
     *
     * @throws RuntimeException if the SQL statement cannot be executed
     */
    public Integer executeIntQuery(String query)
    {
        return EtlSqlQuery.executeIntQuery(query);
    }

    /**
     * Execute the specified SQL query, which must return a single Long value, and
     * return the results.
     *
     * *************************************************************************
     * WARNING:
     * By using this method, you run a risk of creating a test case that will fail
     * if the database schema changes.  Keep in mind that when you use a string
     * literal passed into this method, your test case is making assumptions
     * about the database schema.
     * *************************************************************************
     *
     * @param query the SQL query to execute
     * @return The Long result from the query, or null if the column was null, or
     * null if no rows were returned.
     *
     * @throws RuntimeException if the SQL statement cannot be executed
     */
    public Long executeLongQuery(String query)
    {
        return EtlSqlQuery.executeLongQuery(query);
    }

    /**
     * Execute the specified SQL query, which must return a single String value,
     * and return the results.
     *
     * *************************************************************************
     * WARNING:
     * By using this method, you run a risk of creating a test case that will fail
     * if the database schema changes.  Keep in mind that when you use a string
     * literal passed into this method, your test case is making assumptions
     * about the database schema.
     * *************************************************************************
     *
     * @param query the SQL query to execute
     * @return The String result from the query, or null if the column was null, or
     * null if no rows were returned.
     *
     * @throws RuntimeException if the SQL statement cannot be executed
     */
    public String executeStringQuery(String query)
    {
        return EtlSqlQuery.executeStringQuery(query);
    }

    /**
     * Execute the specified SQL update statement.
     *
     * *************************************************************************
     * WARNING:
     * By using this method, you run a risk of creating a test case that will fail
     * if the database schema changes.  Keep in mind that when you use a string
     * literal passed into this method, your test case is making assumptions
     * about the database schema.
     * *************************************************************************
     *
     * @param sql the SQL statement to execute
     *
     * @throws RuntimeException if the SQL statement cannot be executed
     */
    public int executeUpdate(String sql)
    {
        return EtlSqlQuery.executeUpdate(sql);
    }

    public void setScdType(String table, String column, EtlScdType type)
    {
        // The application code is upper-cased before being passed as the last argument to the
        // CHANGE_SCD_TYPE_CODE procedure.
        final String sql = String.format(
                "{call CHANGE_SCD_TYPE_CODE('%s','%s',%d,'%s') }",
                table,
                column,
                type.getDatabaseValue(),
                Version.getAppCode().toUpperCase());

        try
        {
            // The procedure call runs inside its own system service transaction, so the change is
            // committed before this method returns.
            ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(
                    new GWRunnable()
                    {
                        @Override
                        public void run() throws Exception
                        {
                            DatabaseDependencies.getDatabaseAccessor().call(new GWJdbcType[0][], sql);
                        }
                    }));
        }
        catch (TransactionException e)
        {
            // Only the root cause of the transaction failure is rethrown, unchecked, so callers
            // see the real database error rather than the wrapper.
            ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
        }
    }

    /**
     * @return the SCD type for <code>column</code> in <code>table</code>
     */
    public EtlScdType getScdType(String table, String column)
    {
        // Column and table names are quoted directly into the query, so a name containing a single
        // quote would break the SQL.
        String query = "SELECT c.SCD_TYPE FROM ETL_TABLE_COLUMNS c " +
                "JOIN ETL_TABLES t ON c.ETL_TABLES_ID = t.ETL_TABLES_ID " +
                "WHERE c.COLUMN_NAME = '" + column + "' AND t.TABLE_NAME = '" + table + "'";

        // This is null when no matching row exists or when SCD_TYPE is null.
        Integer databaseValue = executeIntQuery(query);
        EtlScdType scdType = null;

        if (databaseValue != null)
        {
            for (EtlScdType etlScdType : EtlScdType.values())
            {
                // The Integer is unboxed here; that is only safe because null was ruled out just
                // above.
                if(etlScdType.getDatabaseValue() == databaseValue)
                {
                    scdType = etlScdType;
                    break;
                }
            }
        }

        // This stays null when the stored value matches no EtlScdType.
        return scdType;
    }

    /**
     * <code>runWithScdType</code> changes the SCD type to the
     * specified type, then runs <code>block</code>, then changes the SCD type back to
     * its original value.
     *
     * @param table the table name
     * @param column the column name
     * @param type the temporary SCD type to set (prior to executing <code>block</code>)
     * @param block the code to execute once the SCD type has been changed
     */
    public void runWithScdType(String table, String column, EtlScdType type, Runnable block)
    {
        // The original type is read first so that it can be restored afterwards, and so that a
        // column with no SCD row fails before anything is changed.
        EtlScdType originalType = getScdType(table, column);

        if (originalType == null)
        {
            throw new IllegalArgumentException(String.format("No current SC type found for %s.%s", table, column));
        }

        setScdType(table, column, type);
        try
        {
            block.run();
        }
        finally
        {
            // The original type is restored even when the block throws, so one failing case does
            // not leave a changed SCD type behind for later cases.
            setScdType(table, column, originalType);
        }
    }

    /**
     * @return the list of table names defined in the ETL_TABLES table in the database with the
     * specified TABLE_TYPE
     *
     * @param type the type of table to locate
     */
    public List<String> tablesOfType(EtlTableType type)
    {
        List<List<Object>> queryResults = executeQuery(String.format("SELECT TABLE_NAME FROM ETL_TABLES WHERE TABLE_TYPE = '%s' ORDER BY TABLE_NAME",
                type.name()));

        // Lists.transform returns a lazy view, so each row is checked and converted only when that
        // element is read, not when this method returns.
        return Lists.transform(queryResults, new Function<List<Object>, String>(){

            @Override
            public String apply(List<Object> input)
            {
                // A row that is empty or whose first column is not a String fails the test case
                // instead of causing a ClassCastException.
                if (input == null || input.size() == 0 || !(input.get(0) instanceof String))
                {
                    fail("Unexpected result when querying ETL_TABLES for tables of a particular type: " + input);
                }

                return (String) input.get(0);
            }
        });
    }

    /**
     * Find the ID of a TypeKey value in the TYPEKEY table.  Use this when writing SQL queries
     * to check data values.
     */
    public int typeKeyId(TypeKey typeKey)
    {
        return EtlSqlQuery.typeKeyId(typeKey);
    }

    public org.fest.assertions.BooleanAssert assertThat(Boolean actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.BooleanAssert assertThat(boolean actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.CharAssert assertThat(char actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.DoubleAssert assertThat(Double actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.CollectionAssert assertThat(Collection<?> actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.DoubleAssert assertThat(double actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.FloatAssert assertThat(Float actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.FloatAssert assertThat(float actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.IntAssert assertThat(Integer actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.IntAssert assertThat(int actual) {
        return Assertions.assertThat(actual);
    }

    /**
     * The iterator is drained completely, so it is exhausted after the assertion is built.
     */
    private static <T> Collection<T> asCollection(Iterator<T> iterator) {
        List<T> list = new ArrayList<T>();

        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    /**
     * This overload exists because Assertions.assertThat is given a Collection here; the iterator
     * is copied into a list first.
     */
    public org.fest.assertions.CollectionAssert assertThat(Iterator<?> actual) {
        return Assertions.assertThat(asCollection(actual));
    }

    public org.fest.assertions.LongAssert assertThat(long actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.BigDecimalAssert assertThat(BigDecimal actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.StringAssert assertThat(String actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.FileAssert assertThat(File actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.ObjectAssert assertThat(Object actual) {
        return Assertions.assertThat(actual);
    }

    public org.fest.assertions.ObjectArrayAssert assertThat(Object[] actual) {
        return Assertions.assertThat(actual);
    }

     /** abort the test case with a message */
     public void fail(String message)
     {
         Assert.fail(message);
     }

     /** Log the specified message at the INFO level, using the TEST category */
     public void log(String message)
     {
         PLLoggerCategory.TEST.info(message);
     }
}
