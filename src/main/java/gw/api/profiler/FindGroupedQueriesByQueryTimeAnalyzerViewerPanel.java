package gw.api.profiler;

import gw.api.util.stats.StatisticsCollector;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTabbedPane;

/**
 * Panel listing per-query statistics of all queries, the same SQL grouped into one row, in the table of the zero-rows
 * panel; a click on a statistics cell lists the single queries of the group.
 */
@SuppressWarnings("serial")
class FindGroupedQueriesByQueryTimeAnalyzerViewerPanel extends FindTopQueriesWithZeroRowsByTotalTimeAnalyzerViewerPanel {
  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider() {
    @Override
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker, ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
      // The panel reads only the stack; the data source is not used.
      return new FindGroupedQueriesByQueryTimeAnalyzerViewerPanel(analysisPicker, profilerStack);
    }
  };

  // Created through the type system, with -1 as the item count
  private static final ProfilerStackAnalyzer<List<StatisticsCollector<String, Integer>>> ANALYZER_INSTANCE =
      (ProfilerStackAnalyzer<List<StatisticsCollector<String, Integer>>>)
          TypeSystem.getByFullName("gw.api.profiler.FindGroupedQueriesByQueryTimeAnalyzer").getTypeInfo().getConstructor(JavaTypes.pINT()).getConstructor().newInstance(-1);

  private FindGroupedQueriesByQueryTimeAnalyzerViewerPanel(JTabbedPane analysisPicker, ProfilerStack profilerStack) {
    super(analysisPicker, profilerStack, "Grouped Queries by Query Time");
  }

  @Override
  protected Collection<StatisticsCollector<String, Integer>> getData(ProfilerStack profilerStack) {
    return ANALYZER_INSTANCE.analyze(profilerStack);
  }

  @Override
  public void onCellSelected(int selectedColumn, int selectedRow, JTable table) {
    super.onCellSelected(selectedColumn, selectedRow, table);
    // A click on the SQL column gets only the zero-rows panel's handling. Clicks on other columns
    // also open the details of the group.
    if (selectedColumn != getSQLColumn()) {
      // The row index is used as the list index, so the table rows must be in the order of the
      // analyzer's list.
      StatisticsCollector<String, Integer> datum = ((List<StatisticsCollector<String, Integer>>) _data).get(selectedRow);
      new GroupedQueryDetailsDialog(_analysisPicker, datum).setVisible(true);
    }
  }
}
