/*
 * Wraps the accessor from DatabaseDependencies in static helpers that EtlTargetTable uses. They
 * cover reading whole result sets as lists of objects and selecting single integer, long or string
 * values. They also run an update inside a SystemServiceTransaction and look up a type key's
 * numeric id in its type list table. Query text is passed through exactly as given, so callers
 * build complete SQL strings.
 */
package com.elnovio.testharness.reporting;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Static helpers for running SQL queries and updates against the database. */
class EtlSqlQuery {

	public static List<List<Object>> executeQuery(String query) {
		// Final so the anonymous handler can append to it; rows are added in the order the
		// accessor calls readRow.
		final List<List<Object>> queryResults = Lists.newArrayList();
		DatabaseDependencies.getDatabaseAccessor().read(
			new ResultSetHandler<List<Object>>() {
				@Override
				public void readRow(ResultSet rs) throws SQLException {
					List<Object> row = Lists.newArrayList();
                    final int columnCount = rs.getMetaData().getColumnCount();
                    // JDBC columns are 1-based, so list index 0 of each row holds column 1.
                    for (int column = 1; column <= columnCount; column++) {
                        row.add(unwrapOracleDate(rs.getObject(column)));
                    }
                    queryResults.add(row);
                }
			},
			query);
		return queryResults;
	}

	public static Integer executeIntQuery(String query) {
		// The result is boxed; typeKeyId treats a null result as "no matching row".
		return DatabaseDependencies.getDatabaseAccessor().selectInteger(query);
	}

	public static Long executeLongQuery(String query) {
		return DatabaseDependencies.getDatabaseAccessor().selectLong(query);
	}

	public static String executeStringQuery(String query) {
		return DatabaseDependencies.getDatabaseAccessor().selectString(query);
	}

	public static int executeUpdate(final String sql) {
		// A mutable holder is needed because the anonymous runnable cannot assign a captured
		// local; it stays 0 if run never sets it.
		final AtomicInteger updateCount = new AtomicInteger(0);
		try {
			ServerDependencies.getTransactionManager().execute(
				new SystemServiceTransaction(
					new GWRunnable(){
						@Override
						public void run() throws Exception {
							updateCount.set(DatabaseDependencies.getDatabaseAccessor().update(sql));
						}
					}));
		}
		catch (TransactionException e) {
			// A transaction failure is reported as the cause found inside the TransactionException
			// and passed to throwUnchecked, so executeUpdate declares no checked exception.
			ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
		}
		return updateCount.get();
	}

	public static int typeKeyId(TypeKey typeKey) {
		ITypeList typeList = typeKey.getIntrinsicType();
		String tableName = SchemaConstants.getConstants().getTypeListTableName(typeList);
		// For a key whose code is "open", this runs SELECT ID FROM <type list table> WHERE
		// TYPECODE = 'open'. The code is inserted into the literal as is.
		Integer id = executeIntQuery(
			String.format("SELECT ID FROM %s WHERE TYPECODE = '%s'",
				tableName, typeKey.getCode()));
		// Fails here instead of returning a sentinel, since isEqual compares this id directly with
		// a stored number.
		if (id == null) {
			throw new IllegalStateException(
				String.format("No id found for type key %s in type list %s", typeKey, typeList));
		}
		return id;
	}

	/**
	 * Converts an oracle.sql.TIMESTAMP value into the value returned by its timestampValue() method; other values are
	 * returned unchanged.
	 */
	private static Object unwrapOracleDate(Object object) {
		// oracle.sql.TIMESTAMP is matched by name and accessed reflectively so that no Oracle classes are
		// needed on the classpath.
		if (object != null && object.getClass().getName().equals("oracle.sql.TIMESTAMP")) {
			try {
				// getMethod finds only public methods; the returned value replaces the raw one in
				// the row list.
				return object.getClass().getMethod("timestampValue").invoke(object);
			} catch (Exception e) {
				throw new IllegalStateException("Could not unwrap Oracle timestamp " + object + " returned by database query");
			}
		}
		return object;
	}
}
