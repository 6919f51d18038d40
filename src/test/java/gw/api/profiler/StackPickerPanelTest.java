/*
 * Builds a stack picker over the hand-made stacks on the event dispatch thread. It checks the
 * analysis tabs of a picked stack and of a stack shown by call, and that the wait dialog closes
 * after failing work. Every Swing call goes through onEdt, and find walks the component tree to
 * reach tables, trees and text fields by type and position, so tab indexes and component order are
 * part of what is checked.
 */
package gw.api.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stack picker over the hand-made stacks, sorted by stack name, shows the analysis tabs of the stack picked
 * there; the iteration, recursion and CSV tabs run on what is typed into them. Needs a display (Xvfb in CI).
 */
public class StackPickerPanelTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * Set in setUp on the event dispatch thread; _picker is the first analysis table found inside
   * the panel.
   */
  private StackPickerPanel _panel;
  private JTable _picker;

  @Before
  public void setUp() throws Throwable {
    final ProfilerDataSource stacks = HandMadeStacks.read();
    onEdt(() -> {
      _panel = new StackPickerPanel(stacks);
      _picker = find(_panel, ProfilerAnalysisJTable.class).get(0);
      // Sorted on column 1 ascending, so row 0 is the stack that comes first by name, here
      // BatchJob.
      _picker.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(1, SortOrder.ASCENDING)));
      return null;
    });
  }

  @Test(timeout = 60000)
  public void pickedRowShowsItsStacksAnalyses() throws Throwable {
    List<AnalysisViewerPanel> tabs = onEdt(() -> {
      // Selecting row 0 shows that stack's analysis panel, and its tabs are read in the same EDT
      // task.
      _picker.changeSelection(0, 1, false, false);
      return shownAnalysis().getAnalysisTabs();
    });
    onEdt(() -> {
      assertEquals("BatchJob (100%)", find(tabs.get(0), JTree.class).get(0).getModel().getRoot().toString());
      JTable topFrames = find(tabs.get(1), ProfilerAnalysisJTable.class).get(0);
      assertEquals("Commit", topFrames.getValueAt(0, 0));
      assertEquals(280, topFrames.getValueAt(0, 1));
      JTable zeroRows = find(tabs.get(5), ProfilerAnalysisJTable.class).get(0);
      assertEquals(1, zeroRows.getRowCount());
      assertEquals("select * from premium where policy_id = ?", zeroRows.getValueAt(0, 0));
      assertEquals(3, zeroRows.getValueAt(0, 1));
      // Tab 6 takes a number. Its answer is read in a later EDT task, after the events that the
      // Enter queued.
      type(tabs.get(6), "3");
      return null;
    });
    assertEquals("BatchJob --iterates over--> Recalc" + System.lineSeparator(),
        onEdt(() -> find(tabs.get(6), JTextArea.class).get(0).getText()));
  }

  @Test(timeout = 60000)
  public void stackShownFromOutsideIsSelectedAndAnalysed() throws Throwable {
    final File csv = new File(_tmp.getRoot(), "policy.csv");
    List<AnalysisViewerPanel> tabs = onEdt(() -> {
      ProfilerStack policy = _panel.getAllProfilerStacks().get(2);
      // Selects the stack in the picker when it is not already the visible row, so its analysis is
      // shown.
      _panel.showStackIfNotVisible(policy);
      assertEquals("GET /policy/view", _picker.getValueAt(_picker.getSelectedRow(), 1).toString());
      List<AnalysisViewerPanel> shown = shownAnalysis().getAnalysisTabs();
      type(shown.get(7), "3");
      type(shown.get(8), csv.getPath());
      return shown;
    });
    onEdt(() -> {
      JTable recursions = find(tabs.get(7), JTable.class).get(0);
      assertEquals(1, recursions.getRowCount());
      assertEquals("RuleSet", recursions.getValueAt(0, 0));
      assertEquals("Rule", recursions.getValueAt(0, 1));
      return null;
    });
    List<String> lines = Files.readAllLines(csv.toPath());
    assertEquals(8, lines.size());
    assertEquals("20,\"WebRequest/RuleSet/Rule/Rule/Rule\",80,50,\"\"", lines.get(5));
  }

  @Test(timeout = 60000)
  public void waitDialogClosesWhenTheWorkFailsWithAnError() throws Throwable {
    onEdt(() -> {
      PleaseWaitDialogBox.INSTANCE.wait(null, "Analyzing", () -> {
        throw new AssertionError("analysis failed");
      });
      return null;
    });
    // The work threw, yet the dialog is hidden afterwards.
    assertEquals(false, onEdt(() -> PleaseWaitDialogBox.INSTANCE.isVisible()));
  }

  /**
   * Returns the first visible analysis panel in tree order, and fails the test when none is shown.
   */
  private AnalysisPanel shownAnalysis() {
    for (AnalysisPanel analysis : find(_panel, AnalysisPanel.class)) {
      if (analysis.isVisible()) {
        return analysis;
      }
    }
    throw new AssertionError("no analysis shown");
  }

  /** Types the text into the tab's text field and presses Enter; the tab's work runs behind the wait dialog. */
  private static void type(Container tab, String text) {
    JTextField field = find(tab, JTextField.class).get(0);
    field.setText(text);
    field.postActionEvent();
  }

  /**
   * Searches depth-first, a component before its children, so get(0) is the first match in tree
   * order; the component itself is included when it matches.
   */
  private static <T> List<T> find(Component component, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(component)) {
      found.add(type.cast(component));
    }
    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        found.addAll(find(child, type));
      }
    }
    return found;
  }

  private static <T> T onEdt(Callable<T> callable) throws Throwable {
    FutureTask<T> task = new FutureTask<T>(callable);
    SwingUtilities.invokeAndWait(task);
    try {
      return task.get();
    } catch (ExecutionException e) {
      // Rethrows the callable's own error, so an assertion that fails on the EDT fails the test
      // with its own message.
      throw e.getCause();
    }
  }
}
