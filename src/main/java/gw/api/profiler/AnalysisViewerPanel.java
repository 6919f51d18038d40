package gw.api.profiler;

import javax.swing.JPanel;

/**
 * One tab of an {@link AnalysisPanel}: the view of one analysis of a profiler stack.
 */
@SuppressWarnings("serial")
abstract class AnalysisViewerPanel extends JPanel {
}
