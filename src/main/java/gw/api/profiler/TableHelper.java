/*
 * Builds column headers, tooltips, rows and running totals for two kinds of table: a SQL query
 * table with one row per profiler frame, and statistics tables with caller-supplied leading
 * columns followed by five fixed statistics columns. Column positions are set by the header
 * arrays, and the index helpers and totals methods rely on that order, so header, tooltip, row and
 * totals layouts must change together.
 */
package gw.api.profiler;

import com.elnovio.commons.util.TruncatedString;

import gw.api.util.stats.StatisticsCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * Produces detailed table output.
 */
final class TableHelper {

  public static final String CONTEXT_TOOLTIP_TEXT = "Click to show context in Navigator";
  /**
   * These positions are what the column helpers return: 0 offset, 1 query, 5 to 7 the three stack
   * traces.
   */
  private static final Object[] COLUMN_NAMES_FOR_SQL_TABLE = {"Offset",
    "Query",
    "Values",
    "Row Count", "Elapsed Time (ms)",
    "Stack Trace", "Filtered Stack Trace", "PCF Stack Trace"};
  /**
   * One tooltip per column in the same order; null means no tooltip.
   */
  private static final String[] TOOLTIPS_FOR_SQL_TABLE = {CONTEXT_TOOLTIP_TEXT,
    "Click to show formatted SQL",
    null, null, null,
    StackTraceHelper.TOOLTIP_TEXT, StackTraceHelper.TOOLTIP_TEXT, StackTraceHelper.TOOLTIP_TEXT};

  private TableHelper() {
  }

  public static boolean isStackTraceColumn( int columnNumber ) {
    return columnNumber == 5;
  }

  public static boolean isFilteredStackTraceColumn( int columnNumber ) {
    return columnNumber == 6;
  }

  public static boolean isPCFStackTraceColumn( int columnNumber ) {
    return columnNumber == 7;
  }

  public static Object[] getColumnNamesForSQLTable() {
    return COLUMN_NAMES_FOR_SQL_TABLE;
  }

  public static String[] getTooltipTextsForSQLTable() {
    return TOOLTIPS_FOR_SQL_TABLE;
  }

  public static Object[] getRowForSQLTable( ProfilerFrame datum ) {
    // Rows goes through Integer.parseInt, which throws NumberFormatException when the property is
    // missing or not a whole number.
    return new Object[]{datum.getOffset(),
      datum.getPropertyValue( "Sql" ),
      datum.getPropertyValue( "Values" ),
      Integer.parseInt( datum.getPropertyValue( "Rows" ) ), datum.getElapsedTime(),
      getPropertyValueOrDefault( datum, "StackTrace" ), getPropertyValueOrDefault( datum, "Filtered StackTrace" ), getPropertyValueOrDefault( datum, "PCF StackTrace" )};
  }

  public static void accumulateTotalsForSQLTable( ProfilerFrame datum, Object[] totals ) {
    // Slots 3 and 4 line up with Row Count and Elapsed Time; each starts at 0 on first use and is
    // kept as an Integer.
    if( totals[3] == null ) {
      totals[3] = 0;
    }
    totals[3] = ( (Integer) totals[3] ) + Integer.parseInt( datum.getPropertyValue( "Rows" ) );
    if( totals[4] == null ) {
      totals[4] = 0;
    }
    totals[4] = ( (Integer) totals[4] ) + datum.getElapsedTime();
  }

  private static TruncatedString getPropertyValueOrDefault( ProfilerFrame frame, final String propertyName ) {
    String value = frame.getPropertyValue( propertyName );
    if( value == null ) {
      // A missing stack trace shows the shared placeholder from QuerySummary instead of an empty
      // cell.
      return QuerySummary.ENABLE_STACKTRACE_MESSAGE;
    }
    return new TruncatedString( value, 10 );
  }

  public static int getOffsetColumnForSQLTable() {
    return 0;
  }

  public static int getSQLColumnForSQLTable() {
    return 1;
  }

  public static Object[] getColumnNamesForStatisticsTable( String firstColumnName ) {
    return new Object[]{firstColumnName, "Count", "Total Time (ms)", "Average Time (ms)", "Median Time (ms)", "90th Percentile (ms)"};
  }

  public static String[] getTooltipTextsForStatisticsTable( String firstColumnTooltip ) {
    return new String[]{firstColumnTooltip, null, null, null, null, null};
  }

  public static <S, T extends Number> Object[] getRowForStatisticsTable( StatisticsCollector<S, T> datum, final String firstColumnValue ) {
    return new Object[]{firstColumnValue, datum.getCount(), datum.getFormattedSum(), datum.getFormattedMean(), datum.getMedian(), datum.getNinetiethPercentile()};
  }

  /**
   * numPrefixCols is the number of leading columns, so the count lands under Count and the sum
   * under Total Time; e.g. with 2 leading columns, totals[2] holds the Integer count and totals[3]
   * a Double sum.
   */
  public static <S, T extends Number> void accumulateTotalsForStatisticsTable( int numPrefixCols, StatisticsCollector<S, T> datum, Object[] totals ) {
    if( totals[numPrefixCols] == null ) {
      totals[numPrefixCols] = 0;
    }
    totals[numPrefixCols] = (Integer) totals[numPrefixCols] + datum.getCount();
    if( totals[numPrefixCols + 1] == null ) {
      totals[numPrefixCols + 1] = 0d;
    }
    totals[numPrefixCols + 1] = (Double) totals[numPrefixCols + 1] + datum.getSum();
  }


  /**
   * Same layout as the single-name overload; with one String argument Java picks the non-varargs
   * overload, and both give the same array.
   */
  public static Object[] getColumnNamesForStatisticsTable( String... initialColumnsNames ) {
    List<Object> list = new ArrayList<Object>();
    for( String columnName : initialColumnsNames ) {
      list.add( columnName );
    }
    list.add( "Count" );
    list.add( "Total Time (ms)" );
    list.add( "Average Time (ms)" );
    list.add( "Median Time (ms)" );
    list.add( "90th Percentile (ms)" );
    return list.toArray( new Object[list.size()] );
  }

  /**
   * Five nulls, one per fixed statistics column, keep this array as long as the header array.
   */
  public static String[] getTooltipTextsForStatisticsTable( String... initialColumnsTooltips ) {
    List<String> list = new ArrayList<String>();
    for( String tooltip : initialColumnsTooltips ) {
      list.add( tooltip );
    }
    list.add( null );
    list.add( null );
    list.add( null );
    list.add( null );
    list.add( null );
    return list.toArray( new String[list.size()] );
  }

  /**
   * Leading values come first, then the same five statistics as the single-value overload, in
   * header order.
   */
  public static <S, T extends Number> Object[] getRowForStatisticsTable( StatisticsCollector<S, T> datum, String... initialColumnsValues ) {
    List<Object> list = new ArrayList<Object>();
    for( String value : initialColumnsValues ) {
      list.add( value );
    }
    list.add( datum.getCount() );
    list.add( datum.getFormattedSum() );
    list.add( datum.getFormattedMean() );
    list.add( datum.getMedian() );
    list.add( datum.getNinetiethPercentile() );
    return list.toArray( new Object[list.size()] );
  }
}
