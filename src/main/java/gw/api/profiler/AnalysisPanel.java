package gw.api.profiler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * The analyses of one profiler stack, one tab each, as picked in the {@link StackPickerPanel}.
 */
@SuppressWarnings("serial")
final class AnalysisPanel extends JPanel {

  /**
   * Creates the tab of one analysis for a stack.
   */
  interface AnalysisViewerPanelProvider {
    AnalysisViewerPanel createPanel(JTabbedPane analysisPicker, ProfilerDataSource profilerDataSource, ProfilerStack profilerStack);
  }

  /**
   * TAB_TITLES and PROVIDERS are matched by index: the i-th title names the tab the i-th provider
   * creates. Both arrays must keep the same length and order.
   */
  private static final String[] TAB_TITLES = {"Navigator", "Top Frames", "Hotspots", "Top Queries", "Grouped Queries",
      "Queries with Zero Rows", "Iterations", "Recursion", "CSV Export"};
  private static final AnalysisViewerPanelProvider[] PROVIDERS = {
      ProfilerStackNavigatorAnalysisViewerPanel.PROVIDER,
      FindTopFramesByFrameTimeAnalyzerViewerPanel.PROVIDER,
      FindTopHotspotsAnalyzerViewerPanel.PROVIDER,
      FindTopQueriesByQueryTimeAnalyzerViewerPanel.PROVIDER,
      FindGroupedQueriesByQueryTimeAnalyzerViewerPanel.PROVIDER,
      FindTopQueriesWithZeroRowsByTotalTimeAnalyzerViewerPanel.PROVIDER,
      FindIterationAnalyzerViewerPanel.PROVIDER,
      FindRecursionAnalyzerViewerPanel.PROVIDER,
      ProfilerStackToCSVViewerPanel.PROVIDER};
  /**
   * Position of the grouped-queries provider in PROVIDERS (fifth entry). It must be changed
   * whenever the tabs are reordered.
   */
  private static final int GROUPED_QUERIES_PANEL_INDEX = 4;

  private final JTabbedPane _analysisPicker;
  private final List<AnalysisViewerPanel> _analysisTabs;

  /**
   * Builds every tab at once: {@link FindQueryDialog} reads the grouped-queries tab of stacks not shown yet. The
   * tabs do not need the stack picker's table.
   */
  AnalysisPanel(JTable stackPicker, ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
    super(new BorderLayout());
    _analysisPicker = new JTabbedPane();
    List<AnalysisViewerPanel> tabs = new ArrayList<AnalysisViewerPanel>(PROVIDERS.length);
    // Tab i is added as the i-th tab of the picker, so setBackgroundAt(i) colours the tab just
    // added.
    for (int i = 0; i < PROVIDERS.length; i++) {
      AnalysisViewerPanel tab = PROVIDERS[i].createPanel(_analysisPicker, profilerDataSource, profilerStack);
      tabs.add(tab);
      _analysisPicker.addTab(TAB_TITLES[i], tab);
      _analysisPicker.setBackgroundAt(i, StyleHelper.TAB_BACKGROUND_COLOR);
    }
    // Unmodifiable, so callers cannot get the list out of step with the tabs in the picker.
    _analysisTabs = Collections.unmodifiableList(tabs);
    add(_analysisPicker, BorderLayout.CENTER);
  }

  JTabbedPane getAnalysisPicker() {
    return _analysisPicker;
  }

  List<AnalysisViewerPanel> getAnalysisTabs() {
    return _analysisTabs;
  }

  static int getGroupedQueriesPanelIndex() {
    return GROUPED_QUERIES_PANEL_INDEX;
  }

  /**
   * Shows the navigator tab of the picker with the frame's surroundings expanded and the frame selected.
   */
  static void showContextAround(JTabbedPane analysisPicker, ProfilerFrame frame) {
    selectNavigator(analysisPicker).showContextAround(frame);
  }

  /**
   * Shows the navigator tab of the picker with the frame at this offset selected.
   */
  static void showContextAround(JTabbedPane analysisPicker, int offset) {
    selectNavigator(analysisPicker).showContextAround(offset);
  }

  private static ProfilerStackNavigatorAnalysisViewerPanel selectNavigator(JTabbedPane analysisPicker) {
    // The navigator is found by type rather than by index, so any picker whose tabs include one
    // works.
    for (Component tab : analysisPicker.getComponents()) {
      if (tab instanceof ProfilerStackNavigatorAnalysisViewerPanel) {
        analysisPicker.setSelectedComponent(tab);
        return (ProfilerStackNavigatorAnalysisViewerPanel) tab;
      }
    }
    // Every picker built by this class has a navigator as its first tab.
    throw new IllegalStateException("No navigator tab in the analysis picker");
  }
}
