/*
 * Swing panel that shows one profiler stack as a tree of frame nodes, filtered by a Gosu predicate
 * the user types and ordered by a chosen comparator. The selected node's details go in the right
 * half of a split pane. Pressing Enter in the expression field, or switching the sort order, calls
 * applyChanges. applyChanges builds a new root through StackProcessor inside a wait dialog and
 * then installs it on the event thread. showContextAround switches to an unfiltered chronological
 * view, expands the tree to the leaves around a frame or an offset, and selects one of them.
 */
package gw.api.profiler;

import gw.util.Predicate;
import gw.util.Stack;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

final class ProfilerStackNavigatorAnalysisViewerPanel extends AnalysisViewerPanel {

  /**
   * Only the stack is handed to the panel; the data source is ignored.
   */
  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider(){
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker, ProfilerDataSource profilerDataSource, ProfilerStack profilerStack) {
      return new ProfilerStackNavigatorAnalysisViewerPanel(analysisPicker, profilerStack);
    }
  };
  
  private final JTabbedPane _analysisPicker;
  private final PredicatePanel _predicatePanel;
  private final SortPanel _sortPanel;
  /** Splits the left navigator from the right frame details */
  private final JSplitPane _splitPane;
  private final JTree _tree;
  private final StackProcessor _stackProcessor;

  private ProfilerStackNavigatorAnalysisViewerPanel(JTabbedPane analysisPicker, ProfilerStack profilerStack) {
    setLayout(new BorderLayout());

    _analysisPicker = analysisPicker;

    _sortPanel = new SortPanel();
    // The sort panel must exist first because the predicate panel places it under the expression
    // field.
    _predicatePanel = new PredicatePanel(_sortPanel);
    add(_predicatePanel, BorderLayout.NORTH);

    _tree = new JTree();
    // Single selection keeps the listener working with exactly one path.
    _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    _stackProcessor = new StackProcessor(profilerStack);

    _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    add(_splitPane, BorderLayout.CENTER);

    JScrollPane scrollPane = new JScrollPane(_tree);
    _splitPane.setLeftComponent(scrollPane);

    _tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        TreePath selectionPath = _tree.getSelectionPath();
        // The selection path can be null, for example when setModel replaces the tree's model and
        // clears the selection.
        if (selectionPath != null) {
          _stackProcessor.showNodeDetails(ProfilerStackNavigatorAnalysisViewerPanel.this, selectionPath);
        }
      }
    });

    // applyChanges reads _tree, _predicatePanel, _sortPanel and _stackProcessor, so it must run
    // after all of them are assigned.
    applyChanges();

    revalidate();

    // A fractional divider location only takes effect once the pane has a size, so it is set on a
    // later event, after layout.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        _splitPane.setDividerLocation(0.5);
      }
    });
  }

  public JTabbedPane getAnalysisPicker() {
    return _analysisPicker;
  }

  public String getStackName() {
    return _stackProcessor.getProfilerStack().getStackName();
  }

  public String getPredicateExpression() {
    return _predicatePanel.getPredicateExpression();
  }
  
  private final class PredicatePanel extends JPanel {

    private final JTextField _expressionField;

    public PredicatePanel(SortPanel sortPanel) {
      setLayout(new BorderLayout());

      // Starts with INITIAL_PREDICATE, which is also the expression of the first canned entry.
      _expressionField = new JTextField(ProfilerFramePredicate.INITIAL_PREDICATE);
      // Only Enter (the field's action event) rebuilds the tree; typing alone does not.
      _expressionField.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          applyChanges();
        }
      });

      createCannedPredicatesPanel();

      add(_expressionField, BorderLayout.CENTER);
      add(sortPanel, BorderLayout.SOUTH);
    }

    private void createCannedPredicatesPanel() {
      JPanel pred = new JPanel();
      add(pred, BorderLayout.WEST);
      pred.setLayout(new BorderLayout());
      JLabel label = new JLabel("Please enter a predicate expression to decide " +
          "which frames to view. You can use the '" + ProfilerFramePredicate.FRAME_SYMBOL + "' " +
          "symbol for the ProfilerFrame object.");
      label.setOpaque(true);
      label.setBackground(StyleHelper.LABEL_BACKGROUND);
      label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      add(label, BorderLayout.NORTH);
      Set<String> descriptions = ProfilerFramePredicate.CANNED_PREDICATES.keySet();
      final JComboBox comboBox = new JComboBox(descriptions.toArray(new String[descriptions.size()]));
      comboBox.setEditable(false);
      comboBox.setFont(comboBox.getFont().deriveFont(Font.PLAIN));

      // Picking a canned entry only replaces the text; the tree is not rebuilt until Enter is
      // pressed in the field.
      comboBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String predicate = ProfilerFramePredicate.CANNED_PREDICATES.get(comboBox.getSelectedItem());
          _expressionField.setText(predicate);
        }
      });

      comboBox.setSelectedIndex(0);

      pred.add(comboBox, BorderLayout.CENTER);
    }

    public String getPredicateExpression() {
      return _expressionField.getText();
    }
  }

  private void applyChanges() {
    PleaseWaitDialogBox.INSTANCE.wait(SwingUtilities.getWindowAncestor(this), "Applying changes", new Runnable() {
      public void run() {
        // On the first build the JTree's default model root is not a FrameNode, so createTree
        // receives null; later builds pass the previous root.
        Object oldRoot = _tree.getModel().getRoot();
        final StackProcessor.FrameNode root = _stackProcessor.createTree(oldRoot instanceof StackProcessor.FrameNode ? (StackProcessor.FrameNode) oldRoot : null,
                _predicatePanel.getPredicateExpression(),
                _sortPanel.getComparator());
        // The new model is swapped in on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _tree.setModel(new DefaultTreeModel(root));
            // Selecting the root fires the selection listener, so the root's details are shown
            // after every rebuild.
            _tree.setSelectionPath(new TreePath(root));
            _tree.revalidate();
          }
        });
      }
    });
  }
  
  public void replaceProfilerFrameDetailsPanel(JComponent profilerFramesDetails) {
    // When a details panel is already there, the user's divider position is kept; on the first
    // insertion the divider is centred after layout.
    int prevDividerLocation = _splitPane.getDividerLocation();
    boolean hasRightComponent = _splitPane.getRightComponent() != null;

    _splitPane.setRightComponent(profilerFramesDetails);
    if (hasRightComponent) {
      _splitPane.setDividerLocation(prevDividerLocation);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _splitPane.setDividerLocation(0.5);
        }
      });
    }
  }
  
  private final class SortPanel extends JPanel {
    private final JButton _chrono;
    private final JButton _elapsed;
    /**
     * Starts with elapsed order, which matches the elapsed button starting disabled.
     */
    private Comparator<StackProcessor.FrameNode> _comparator;

    private SortPanel() {
      super(new BorderLayout());

      _chrono = new JButton("Sort chronologically");
      add(_chrono, BorderLayout.WEST);
      _chrono.setEnabled(true);

      JPanel elapsedPanel = new JPanel(new BorderLayout());
      _elapsed = new JButton("Sort by highest elapsed first");
      elapsedPanel.add(_elapsed, BorderLayout.WEST);
      add(elapsedPanel, BorderLayout.CENTER);
      _elapsed.setEnabled(false);

      _chrono.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sortChronologically();
        }
      });
      _elapsed.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sortByElapsed();
        }
      });

      _comparator = ELAPSED_COMPARATOR;
    }

    private void sortChronologically() {
      // Only the enabled button can be pressed, and showContextAround calls this only when another
      // order is active, so the comparator is never already CHRONO here.
      assert (_comparator != CHRONO_COMPARATOR);
      _comparator = CHRONO_COMPARATOR;
      _chrono.setEnabled(false);
      _elapsed.setEnabled(true);
      applyChanges();
    }

    private void sortByElapsed() {
      assert (_comparator != ELAPSED_COMPARATOR);
      _comparator = ELAPSED_COMPARATOR;
      _chrono.setEnabled(true);
      _elapsed.setEnabled(false);
      applyChanges();
    }

    public Comparator<StackProcessor.FrameNode> getComparator() {
      return _comparator;
    }
  }

  public static final Comparator<StackProcessor.FrameNode> CHRONO_COMPARATOR = new Comparator<StackProcessor.FrameNode>() {
    public int compare(StackProcessor.FrameNode o1, StackProcessor.FrameNode o2) {
      // Smaller offsets sort first: offsets 10 and 25 give -15, so the node at offset 10 comes
      // first.
      return o1.getOffset() - o2.getOffset();
    }
  };
  public static final Comparator<StackProcessor.FrameNode> ELAPSED_COMPARATOR = new Comparator<StackProcessor.FrameNode>() {
    public int compare(StackProcessor.FrameNode o1, StackProcessor.FrameNode o2) {
      // Operands are reversed for descending order: elapsed times 40 and 15 give 15 - 40 = -25, so
      // the node with 40 comes first.
      return o2.getElapsedTime() - o1.getElapsedTime();
    }
  };

  public void showContextAround(ProfilerFrame frame) {
    showContextAround(new StackProcessor.ContainsFrameFrameNodePredicate(frame));
  }

  public void showContextAround(int offset) {
    showContextAround(new StackProcessor.OffsetFrameNodePredicate(offset));
  }

  private void showContextAround(final Predicate<StackProcessor.FrameNode> predicate) {
    if (_sortPanel.getComparator() != CHRONO_COMPARATOR) {
      // This happens only when the order is not yet chronological; sortChronologically then
      // rebuilds the tree. If the order is already chronological, the current filter is kept.
      _predicatePanel._expressionField.setText(Boolean.TRUE.toString()); // Make sure all frames are included
      _sortPanel.sortChronologically();
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Uses whatever root is installed in the tree when this runnable runs.
        final StackProcessor.FrameNode root = (StackProcessor.FrameNode) _tree.getModel().getRoot();
        List<StackProcessor.FrameNode> leaves = StackProcessor.getLeavesAround(root, predicate);
        // With no leaves, the user gets a message and the selection is left unchanged.
        if (leaves.isEmpty()) {
          JOptionPane.showMessageDialog(ProfilerStackNavigatorAnalysisViewerPanel.this, "Unexpected: could not find context");
        } else {
          StackProcessor.FrameNode firstMatch = null;
          for (StackProcessor.FrameNode leaf : leaves) {
            StackProcessor.FrameNode parent = leaf.getParent();
            if (parent != null) {
              // expand path to this leaf
              TreePath treePath = StackProcessor.constructTreePath(parent);
              // Paths are pushed from the leaf's parent upward and popped from the root downward,
              // so each node is expanded after its ancestors. For A/B/C, A/B/C and A/B are pushed
              // before A, and A is expanded first.
              Stack<TreePath> paths = new Stack<TreePath>();
              while (treePath != null) {
                paths.push(treePath);
                treePath = treePath.getParentPath();
              }
              while (!paths.isEmpty()) {
                treePath = paths.pop();
                if (_tree.isCollapsed(treePath)) {
                  _tree.expandPath(treePath);
                }
              }
            }

            // The first leaf that satisfies the predicate becomes the selection; if none does, the
            // first leaf in the list is used.
            if (firstMatch == null) {
              if (predicate.evaluate(leaf)) {
                firstMatch = leaf;
              }
            }
          }
          if (firstMatch == null) {
            firstMatch = leaves.get(0);
          }
          TreePath treePath = StackProcessor.constructTreePath(firstMatch);
          _tree.setSelectionPath(treePath);
          _tree.scrollPathToVisible(treePath);
        }
        _tree.revalidate();
      }
    });
  }

}
