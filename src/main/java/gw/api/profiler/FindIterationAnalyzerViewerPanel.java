/*
 * Builds a profiler tab that asks for an iteration count, creates an analyzer looked up by name in
 * the Gosu type system, and shows its leaf results as read-only text. The static block resolves
 * the analyzer's int constructor once, and PROVIDER creates one panel per stack. Pressing Enter in
 * the field runs the analysis inside the please-wait dialog. Each run replaces the previous result
 * pane. A one-element array shared with the listener tracks that pane, and the heading label is
 * added only on the first run.
 */
package gw.api.profiler;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.util.StreamUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
class FindIterationAnalyzerViewerPanel extends AnalysisViewerPanel {

  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider() {
    @Override
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker,
        ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
      return new FindIterationAnalyzerViewerPanel(profilerStack);
    }
  };

  /**
   * Resolved once when the class loads. Each later analysis reuses it rather than looking the type
   * up again.
   */
  private static final IConstructorInfo ANALYZER_CONSTRUCTOR;
  static {
    IType type = TypeSystem.getByFullName("gw.api.profiler.FindIterationAnalyzer");
    ITypeInfo typeInfo = type.getTypeInfo();
    // The constructor is matched on a single primitive int parameter, which is exactly the one
    // argument the listener passes to newInstance.
    ANALYZER_CONSTRUCTOR = typeInfo.getConstructor(new IType[] {JavaTypes.pINT()});
  }

  private FindIterationAnalyzerViewerPanel(final ProfilerStack profilerStack) {
    setLayout(new BorderLayout());

    JPanel northPanel = new JPanel();
    this.add(northPanel, BorderLayout.NORTH);
    northPanel.setLayout(new BorderLayout());

    northPanel.add(new JLabel("Number of iterations to detect:"), BorderLayout.WEST);

    final JTextField iterationsTextField = new JTextField();
    northPanel.add(iterationsTextField, BorderLayout.CENTER);

    final JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new BorderLayout());
    this.add(centerPanel, BorderLayout.CENTER);

    // The one-element array lets the anonymous listener replace the current scroll pane, since
    // captured locals cannot be reassigned.
    final JScrollPane[] scrollPane = new JScrollPane[1];

    iterationsTextField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        PleaseWaitDialogBox.INSTANCE.wait(SwingUtilities.getWindowAncestor(FindIterationAnalyzerViewerPanel.this),
            "Analyzing", new Runnable() {
              @Override
              public void run() {
                ProfilerStackAnalyzer<IterationInfoNode> analyzer;
                try {
                  // Non-numeric text throws NumberFormatException here. It lands in the same catch
                  // as a failed construction, and the user sees the exception's simple class name
                  // followed by its message.
                  int iterations = Integer.parseInt(iterationsTextField.getText());
                  analyzer = (ProfilerStackAnalyzer<IterationInfoNode>) ANALYZER_CONSTRUCTOR.getConstructor().newInstance(new Object[]{iterations});
                } catch (final Exception exception) {
                  // invokeLater keeps the message dialog on the Swing event thread, whichever
                  // thread runs this Runnable.
                  SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                      JOptionPane.showMessageDialog(FindIterationAnalyzerViewerPanel.this, exception.getClass().getSimpleName() + ": " + exception.getMessage() );
                    }
                  });
                  return;
                }

                final IterationInfoNode root = analyzer.analyze(profilerStack);

                // The first run adds the heading above the results. Later runs only remove the old
                // scroll pane, so the heading is never duplicated.
                if (scrollPane[0] != null) {
                  centerPanel.remove(scrollPane[0]);
                }
                else {
                  centerPanel.add(new JLabel("Frames that call other frames iteratively"), BorderLayout.NORTH);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // try-with-resources closes the writer, which flushes the buffered text into baos.
                // That must happen before toByteArray is read below, or text still in the buffer
                // would be lost.
                try (Writer writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(baos))) {
                  writeAnalysis(root, writer);
                } catch (IOException e) {
                  throw new UncheckedIOException(e);
                }
                final JTextArea textArea = new JTextArea(StreamUtil.toString(baos.toByteArray()));
                textArea.setEditable(false);
                scrollPane[0] = new JScrollPane(textArea);
                centerPanel.add(scrollPane[0], BorderLayout.CENTER);
                centerPanel.revalidate();
              }
            });
      }
    });

    revalidate();
  }

  /**
   * Walks the tree depth-first, writing only leaves, each followed by the platform line separator.
   * For a root with leaf A and inner node B holding leaf C, the output is A's analysis, then C's.
   */
  private void writeAnalysis(IterationInfoNode iterationInfoNode, Writer writer) throws IOException {
    if (iterationInfoNode.isLeaf()) {
      iterationInfoNode.writeAnalysis(writer);
      writer.append(System.lineSeparator());
    }
    for (IterationInfoNode childNode : iterationInfoNode.getChildren()) {
      writeAnalysis(childNode, writer);
    }
  }

}
