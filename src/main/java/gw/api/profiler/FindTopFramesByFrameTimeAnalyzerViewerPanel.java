/*
 * Shows profiler frames ranked by frame time in a table. The rows come from a Gosu analyzer type
 * that is looked up by name once, when the class loads. The overridden hooks feed
 * FindTopAnalyzerViewerPanel its data, column names, tooltips, row cells, totals and special
 * column indexes. Only the frame-time column is totalled.
 */
package gw.api.profiler;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.Collection;
import java.util.List;

import javax.swing.JTabbedPane;

class FindTopFramesByFrameTimeAnalyzerViewerPanel extends FindTopAnalyzerViewerPanel<ProfilerFrame> {

  /**
   * The data source argument is ignored, so only the stack reaches the panel.
   */
  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider() {
    @Override
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker, ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
      return new FindTopFramesByFrameTimeAnalyzerViewerPanel(analysisPicker, profilerStack);
    }
  };

  // Created through the type system, with -1 as the item count
  private static final ProfilerStackAnalyzer<List<ProfilerFrame>> ANALYZER =
      (ProfilerStackAnalyzer<List<ProfilerFrame>>)
          TypeSystem.getByFullName("gw.api.profiler.FindTopFramesByFrameTimeAnalyzer").getTypeInfo().getConstructor(JavaTypes.pINT()).getConstructor().newInstance(-1);

  private FindTopFramesByFrameTimeAnalyzerViewerPanel(JTabbedPane analysisPicker, ProfilerStack profilerStack) {
    super(analysisPicker, profilerStack, "Top Frames by Frame Time");
  }

  @Override
  protected Collection<ProfilerFrame> getData(ProfilerStack profilerStack) {
    return ANALYZER.analyze(profilerStack);
  }

  @Override
  protected Object[] getColumnNames() {
    return new Object[]{"Tag", "Frame Time (ms)", "Offset (ms)"};
  }

  @Override
  protected String[] getColumnTooltipTexts() {
    return new String[] { null, null, "Click to show context in Navigator"}; 
  }

  @Override
  protected Object[] getRow(ProfilerFrame datum) {
    return new Object[]{datum.getTag().getName(), datum.getFrameTime(), datum.getOffset()};
  }

  @Override
  protected void accumulateTotals(ProfilerFrame datum, Object[] totals) {
    // Totals start as null, so the frame-time cell is seeded with 0 before the first sum. No other
    // cell is ever set.
    if (totals[1] == null) {
      totals[1] = 0;
    }
    // Example: frames with times 3 and 5 leave 8 in the Frame Time total.
    totals[1] = ((Integer) totals[1]) + datum.getFrameTime();
  }

  @Override
  protected int getSQLColumn() {
    // None of Tag, Frame Time or Offset holds SQL, so -1 is returned.
    return -1;
  }

  @Override
  protected int getOffsetColumn() {
    // Index 2 is the Offset column. It matches the third name, the third row cell and the tooltip
    // that offers Navigator context.
    return 2;
  }
}
