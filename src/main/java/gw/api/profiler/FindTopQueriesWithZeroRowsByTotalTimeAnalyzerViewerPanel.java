/*
 * Lists statistics for SQL query strings that returned zero rows, using collectors keyed by the
 * query text. The collectors come from a Gosu analyzer type that is resolved by name when the
 * class loads. The table reuses TableHelper's statistics-table helpers with a Query label. Column
 * 0 is reported as the SQL column, and there is no offset column. A package-private constructor
 * lets other panels in the package reuse this layout under their own title.
 */
package gw.api.profiler;

import gw.api.util.stats.StatisticsCollector;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.Collection;
import java.util.List;

import javax.swing.JTabbedPane;

class FindTopQueriesWithZeroRowsByTotalTimeAnalyzerViewerPanel extends FindTopAnalyzerViewerPanel<StatisticsCollector<String, Integer>> {
  /**
   * The provider uses the private constructor, so panels created this way always carry the fixed
   * title.
   */
  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider() {
    @Override
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker, ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
      return new FindTopQueriesWithZeroRowsByTotalTimeAnalyzerViewerPanel(analysisPicker, profilerStack);
    }
  };

  // Created through the type system, with -1 as the item count
  private static final ProfilerStackAnalyzer<List<StatisticsCollector<String, Integer>>> ANALYZER_INSTANCE =
      (ProfilerStackAnalyzer<List<StatisticsCollector<String, Integer>>>)
          TypeSystem.getByFullName("gw.api.profiler.FindTopQueriesWithZeroRowsByTotalTimeAnalyzer").getTypeInfo().getConstructor(JavaTypes.pINT()).getConstructor().newInstance(-1);

  private FindTopQueriesWithZeroRowsByTotalTimeAnalyzerViewerPanel(JTabbedPane analysisPicker, ProfilerStack profilerStack) {
    super(analysisPicker, profilerStack, "Top Queries with Zero Rows by Total Time");
  }

  /** The same table of other queries, under another title (the grouped-queries panel). */
  FindTopQueriesWithZeroRowsByTotalTimeAnalyzerViewerPanel(JTabbedPane analysisPicker, ProfilerStack profilerStack, String title) {
    // Unless a subclass overrides getData, the data still comes from this class's analyzer.
    super(analysisPicker, profilerStack, title);
  }

  @Override
  protected Collection<StatisticsCollector<String, Integer>> getData(ProfilerStack profilerStack) {
    return ANALYZER_INSTANCE.analyze(profilerStack);
  }

  @Override
  protected Object[] getColumnNames() {
    return TableHelper.getColumnNamesForStatisticsTable("Query");
  }

  @Override
  protected String[] getColumnTooltipTexts() {
    // The tooltip offers formatted SQL, which fits getSQLColumn reporting column 0.
    return TableHelper.getTooltipTextsForStatisticsTable("Click to show formatted SQL"); 
  }

  @Override
  protected Object[] getRow(StatisticsCollector<String, Integer> datum) {
    // The query string itself serves as the row label.
    return TableHelper.getRowForStatisticsTable(datum, datum.getObject());
  }

  @Override
  protected void accumulateTotals(StatisticsCollector<String, Integer> datum, Object[] totals) {
    TableHelper.accumulateTotalsForStatisticsTable(1, datum, totals);
  }

  @Override
  protected int getSQLColumn() {
    // Column 0 is reported as the SQL column. No offset column exists, so getOffsetColumn returns
    // -1.
    return 0;
  }

  @Override
  protected int getOffsetColumn() {
    return -1;
  }
}
