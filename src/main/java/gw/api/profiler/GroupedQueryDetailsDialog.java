/*
 * Modeless dialog that lists the frames behind a grouped SQL query statistic in the shared
 * find-top table layout. The anonymous panel subclass reads the collector's data pairs and casts
 * each pair's first element to ProfilerFrame. It delegates columns, tooltips, rows, totals, and
 * the SQL and offset column indexes to TableHelper's SQL-table methods, so this view matches other
 * SQL tables.
 */
package gw.api.profiler;

import gw.api.util.stats.StatisticsCollector;
import gw.util.Pair;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

final class GroupedQueryDetailsDialog extends JDialog
{
  GroupedQueryDetailsDialog( final JTabbedPane analysisPicker, final StatisticsCollector<String, Integer> groupedQueryStats )
  {
    // Modeless, so the user can keep working in the main window while the details stay open.
    setModalityType( Dialog.ModalityType.MODELESS );
    getContentPane().setLayout( new BorderLayout() );
    FindTopAnalyzerViewerPanel<ProfilerFrame> queryDetailsPanel =
      new FindTopAnalyzerViewerPanel<ProfilerFrame>( analysisPicker, null, "Query details" )
      {
        @Override
        protected Collection<ProfilerFrame> getData( ProfilerStack profilerStack )
        {
          // The collector is re-read on each call and the profilerStack argument is not used; a
          // first element that is not a ProfilerFrame makes the cast throw ClassCastException.
          List<Pair<Object, Integer>> details = groupedQueryStats.getData();
          List<ProfilerFrame> list = new ArrayList<ProfilerFrame>( details.size() );
          for( Pair<Object, Integer> pair : details )
          {
            list.add( (ProfilerFrame) pair.getFirst() );
          }
          // Wrapped as unmodifiable, so callers of getData cannot change the list.
          return Collections.unmodifiableList( list );
        }

        @Override
        protected Object[] getColumnNames()
        {
          return TableHelper.getColumnNamesForSQLTable();
        }

        @Override
        protected String[] getColumnTooltipTexts()
        {
          return TableHelper.getTooltipTextsForSQLTable();
        }

        @Override
        protected Object[] getRow( ProfilerFrame datum )
        {
          return TableHelper.getRowForSQLTable( datum );
        }

        @Override
        protected void accumulateTotals( ProfilerFrame datum, Object[] totals )
        {
          TableHelper.accumulateTotalsForSQLTable( datum, totals );
        }

        @Override
        protected int getSQLColumn()
        {
          return TableHelper.getSQLColumnForSQLTable();
        }

        @Override
        protected int getOffsetColumn()
        {
          return TableHelper.getOffsetColumnForSQLTable();
        }
      };
    getContentPane().add( queryDetailsPanel, BorderLayout.CENTER );
    // pack sizes the dialog to the panel's preferred size; making it visible is left to the
    // caller.
    pack();
  }
}
