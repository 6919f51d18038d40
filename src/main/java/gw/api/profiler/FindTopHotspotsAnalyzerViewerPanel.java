/*
 * Shows hotspot statistics, one row per profiler tag, from a Gosu analyzer type that is resolved
 * by name when the class loads. Each datum is a statistics collector keyed by a tag. Columns,
 * tooltips, row cells and totals all come from TableHelper's shared statistics-table helpers, with
 * the tag name as the label. The panel has no SQL column and no offset column.
 */
package gw.api.profiler;

import gw.api.util.stats.StatisticsCollector;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.Collection;
import java.util.List;

import javax.swing.JTabbedPane;

class FindTopHotspotsAnalyzerViewerPanel extends FindTopAnalyzerViewerPanel<StatisticsCollector<ProfilerTag, Integer>> {

  /**
   * The provider drops the data source and builds the panel from the stack alone.
   */
  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider() {
    @Override
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker, ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
      return new FindTopHotspotsAnalyzerViewerPanel(analysisPicker, profilerStack);
    }
  };

  // Created through the type system, with -1 as the item count
  private static final ProfilerStackAnalyzer<List<StatisticsCollector<ProfilerTag, Integer>>> ANALYZER_INSTANCE =
      (ProfilerStackAnalyzer<List<StatisticsCollector<ProfilerTag, Integer>>>)
      TypeSystem.getByFullName("gw.api.profiler.FindTopHotspotsAnalyzer").getTypeInfo().getConstructor(JavaTypes.pINT()).getConstructor().newInstance(-1);

  private FindTopHotspotsAnalyzerViewerPanel(JTabbedPane analysisPicker, ProfilerStack profilerData) {
    super(analysisPicker, profilerData, "Hotspots");
  }

  @Override
  protected Collection<StatisticsCollector<ProfilerTag, Integer>> getData(ProfilerStack profilerStack) {
    return ANALYZER_INSTANCE.analyze(profilerStack);
  }

  @Override
  protected Object[] getColumnNames() {
    return TableHelper.getColumnNamesForStatisticsTable("Tag");
  }

  @Override
  protected String[] getColumnTooltipTexts() {
    // The cast to String fixes the parameter type under which the null is passed. The zero-row
    // query panel passes SQL tooltip text in the same place.
    return TableHelper.getTooltipTextsForStatisticsTable((String) null);
  }

  @Override
  protected Object[] getRow(StatisticsCollector<ProfilerTag, Integer> datum) {
    // The explicit type arguments pin the collector's generics. The tag's name becomes the row
    // label.
    return TableHelper.<ProfilerTag, Integer>getRowForStatisticsTable(datum, datum.getObject().getName());
  }

  @Override
  protected void accumulateTotals(StatisticsCollector<ProfilerTag, Integer> datum, Object[] totals) {
    // This is the same call, with the same 1, as the zero-row query panel, so both statistics
    // tables total the same way.
    TableHelper.accumulateTotalsForStatisticsTable(1, datum, totals);
  }

  @Override
  protected int getSQLColumn() {
    // No column holds SQL or an offset, so this method and getOffsetColumn both return -1.
    return -1;
  }

  @Override
  protected int getOffsetColumn() {
    return -1;
  }
}
