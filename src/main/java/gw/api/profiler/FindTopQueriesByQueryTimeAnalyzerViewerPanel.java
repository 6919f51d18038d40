/*
 * Shows SQL query frames ranked by query time, from a Gosu analyzer type that is resolved by name
 * when the class loads. Column names, tooltips, row cells, totals and the SQL and offset column
 * positions all come from TableHelper's SQL-table helpers. A click on a cell first gets the
 * superclass handling. If the column is one of the three stack trace columns, the frame at that
 * row is then taken from _data, and its matching stack trace property opens in a dialog.
 */
package gw.api.profiler;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

class FindTopQueriesByQueryTimeAnalyzerViewerPanel extends FindTopAnalyzerViewerPanel<ProfilerFrame> {

  /**
   * The provider ignores the data source and builds the panel from the stack only.
   */
  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider() {
    @Override
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker, ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
      return new FindTopQueriesByQueryTimeAnalyzerViewerPanel(analysisPicker, profilerStack);
    }
  };

  // Created through the type system, with -1 as the item count
  private static final ProfilerStackAnalyzer<List<ProfilerFrame>> ANALYZER =
      (ProfilerStackAnalyzer<List<ProfilerFrame>>)
          TypeSystem.getByFullName("gw.api.profiler.FindTopFramesByQueryTimeAnalyzer").getTypeInfo().getConstructor(JavaTypes.pINT()).getConstructor().newInstance(-1);

  private FindTopQueriesByQueryTimeAnalyzerViewerPanel(JTabbedPane analysisPicker, ProfilerStack profilerStack) {
    super(analysisPicker, profilerStack, "Top Queries by Query Time");
  }

  @Override
  protected List<ProfilerFrame> getData(ProfilerStack profilerStack) {
    return ANALYZER.analyze(profilerStack);
  }

  @Override
  protected Object[] getColumnNames() {
    return TableHelper.getColumnNamesForSQLTable();
  }

  @Override
  protected String[] getColumnTooltipTexts() {
    return TableHelper.getTooltipTextsForSQLTable();
  }

  @Override
  protected Object[] getRow(ProfilerFrame datum) {
    return TableHelper.getRowForSQLTable(datum);
  }

  @Override
  protected void accumulateTotals(ProfilerFrame datum, Object[] totals) {
    TableHelper.accumulateTotalsForSQLTable(datum, totals);
  }

  @Override
  protected int getSQLColumn() {
    return TableHelper.getSQLColumnForSQLTable();
  }

  @Override
  protected int getOffsetColumn() {
    return TableHelper.getOffsetColumnForSQLTable();
  }

  @Override
  public void onCellSelected(int selectedColumn, int selectedRow, JTable table) {
    // The superclass handling runs first, for every column, before any stack trace check.
    super.onCellSelected(selectedColumn, selectedRow, table);

    if (TableHelper.isStackTraceColumn(selectedColumn) || TableHelper.isFilteredStackTraceColumn(selectedColumn) || TableHelper.isPCFStackTraceColumn(selectedColumn)) {
      // The selected row index is used directly as the list index into _data.
      ProfilerFrame frame = ((List<ProfilerFrame>) _data).get(selectedRow);
      String propertyName;
      // The outer condition already ensures that one of these three tests matches. The final else
      // branch is therefore only a guard.
      if (TableHelper.isStackTraceColumn(selectedColumn)) {
        propertyName = "StackTrace";
      } else if (TableHelper.isFilteredStackTraceColumn(selectedColumn)) {
        propertyName = "Filtered StackTrace";
      } else if (TableHelper.isPCFStackTraceColumn(selectedColumn)) {
        propertyName = "PCF StackTrace";
      } else {
        throw new IllegalStateException("Selected column isn't a stack trace column: " + selectedColumn);
      }
      // A frame without the chosen stack trace property opens no dialog, and the click has no
      // further effect.
      if (frame.hasProperty(propertyName)) {
        StackTraceHelper.showStackTraceAsDialog(frame.getPropertyValue(propertyName));
      }
    }

  }
}
