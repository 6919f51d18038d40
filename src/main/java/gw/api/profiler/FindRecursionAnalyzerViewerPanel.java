/*
 * Builds a profiler tab that asks for a recursion depth, creates an analyzer looked up by name in
 * the Gosu type system, and lists the frame pairs it returns in a read-only table. The static
 * block resolves the analyzer's int constructor once, and PROVIDER creates one panel per stack.
 * Pressing Enter runs the analysis inside the please-wait dialog and shows a message if the depth
 * cannot be parsed or the analyzer cannot be built. Each run replaces the previous table, and a
 * one-element array shared with the listener tracks the current scroll pane.
 */
package gw.api.profiler;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.util.Pair;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
class FindRecursionAnalyzerViewerPanel extends AnalysisViewerPanel {

  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider() {
    @Override
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker,
        ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
      return new FindRecursionAnalyzerViewerPanel(profilerStack);
    }
  };

  /**
   * Resolved once when the class loads, matching a constructor with a single primitive int
   * parameter, which is what the listener passes.
   */
  private static final IConstructorInfo ANALYZER_CONSTRUCTOR;
  static {
    IType type = TypeSystem.getByFullName("gw.api.profiler.FindRecursionAnalyzer");
    ITypeInfo typeInfo = type.getTypeInfo();
    ANALYZER_CONSTRUCTOR = typeInfo.getConstructor(new IType[] {JavaTypes.pINT()});
  }

  private FindRecursionAnalyzerViewerPanel(final ProfilerStack profilerStack) {
    setLayout(new BorderLayout());

    JPanel northPanel = new JPanel();
    this.add(northPanel, BorderLayout.NORTH);
    northPanel.setLayout(new BorderLayout());

    northPanel.add(new JLabel("Recursion depth to detect: "), BorderLayout.WEST);

    final JTextField depthTextField = new JTextField();
    northPanel.add(depthTextField, BorderLayout.CENTER);

    final JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new BorderLayout());
    this.add(centerPanel, BorderLayout.CENTER);

    // The holder array lets the anonymous listener swap the scroll pane, since captured locals
    // cannot be reassigned.
    final JScrollPane[] scrollPane = new JScrollPane[1];
    
    depthTextField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        PleaseWaitDialogBox.INSTANCE.wait(SwingUtilities.getWindowAncestor(FindRecursionAnalyzerViewerPanel.this),
            "Analyzing", new Runnable() {
              @Override
              public void run() {
                ProfilerStackAnalyzer<List<Pair<ProfilerTag, ProfilerTag>>> analyzer;
                try {
                  // Text such as "abc" throws NumberFormatException. The catch below reports it
                  // with its simple class name and message, and no table is built.
                  int depth = Integer.parseInt(depthTextField.getText());
                  analyzer = (ProfilerStackAnalyzer<List<Pair<ProfilerTag, ProfilerTag>>>) ANALYZER_CONSTRUCTOR.getConstructor()
                      .newInstance(new Object[]{depth});
                } catch (Exception exception) {
                  JOptionPane.showMessageDialog(FindRecursionAnalyzerViewerPanel.this, exception.getClass().getSimpleName() + ": " + exception.getMessage() );
                  return;
                }

                List<Pair<ProfilerTag, ProfilerTag>> data = analyzer.analyze(profilerStack);

                // isCellEditable returns false for every cell, making the result table read-only.
                DefaultTableModel model = new DefaultTableModel() {
                  @Override
                  public boolean isCellEditable(int row, int column) {
                    return false;
                  }
                };
                model.setColumnIdentifiers(new Object[]{"Caller", "Iteration"});
                // Each pair becomes one row: the first tag's name under "Caller", the second's
                // under "Iteration". An empty list gives a table with headers only.
                for (Pair<ProfilerTag, ProfilerTag> datum : data) {
                  model.addRow(new Object[]{datum.getFirst().getName(), datum.getSecond().getName()});
                }

                // The heading label is added only on the first run. Later runs only remove the old
                // scroll pane before adding the new one.
                if (scrollPane[0] != null) {
                  centerPanel.remove(scrollPane[0]);
                }
                else {
                  centerPanel.add(new JLabel("Frames that call other frames iteratively"), BorderLayout.NORTH);
                }
                JTable table = new JTable(model);
                scrollPane[0] = new JScrollPane(table);
                centerPanel.add(scrollPane[0], BorderLayout.CENTER);
                centerPanel.revalidate();
              }
            });
      }
    });

    revalidate();
  }
}
