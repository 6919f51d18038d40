/*
 * Modeless dialog that searches every profiler stack's grouped queries for SQL resembling a typed
 * snippet, and lists the matches ranked by score. Enter in the query field runs searchInAllStacks
 * inside the please-wait dialog; empty text only shows a prompt. calculateScore splits the snippet
 * and each grouped query into tokens, keeps positive distance scores, and sorts them highest first
 * into _results. SearchResultsViewerPanel reads _results through its getData override, so _results
 * must be set before that panel is built. Cell clicks index back into the same list.
 */
package gw.api.profiler;

import com.elnovio.commons.util.BasicStringDistanceCalculator;

import gw.api.util.stats.StatisticsCollector;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
final class FindQueryDialog extends JDialog {

  private static final String TITLE = "Find Query...";
  /**
   * Tokens are split on whitespace, parentheses, hyphens and commas. For example, "select count(x)
   * from t" yields select, count, x, from, t.
   */
  private static final String SQL_DELIM = " \t\n\r\f()-,";
  /**
   * Keeps at most one fractional digit, so 12.345 is shown as "12.3" and 5.0 as "5".
   */
  private static final DecimalFormat SCORE_FORMAT = new DecimalFormat("###.#");

  /**
   * Built once in the constructor and reused whenever a search finds nothing.
   */
  private final JPanel _noResultsPanel;
  /**
   * Replaced on every search. The table adds rows in list order, so a selected row index is also
   * the index into this list.
   */
  private List<SearchInfo> _results;
  private final JPanel _viewerPanel;
  private final StackPickerPanel _stackPickerPanel;

  public FindQueryDialog(StackPickerPanel stackPickerPanel) {
    setTitle(TITLE);
    _stackPickerPanel = stackPickerPanel;
    setModalityType(Dialog.ModalityType.MODELESS);
    getContentPane().setLayout(new BorderLayout());
    
    JPanel northPanel = new JPanel(new BorderLayout());
    getContentPane().add(northPanel, BorderLayout.NORTH);
    
    northPanel.add( new JLabel( "Query to find: " ), BorderLayout.WEST );
    
    final JTextField queryField = new JTextField();
    northPanel.add(queryField, BorderLayout.CENTER );

    queryField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        PleaseWaitDialogBox.INSTANCE.wait(FindQueryDialog.this, "Analyzing", new Runnable() {

          @Override
          public void run() {
            if (StringUtils.isEmpty(queryField.getText())) {
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  JOptionPane.showMessageDialog(FindQueryDialog.this, "Please enter a sql snippet");
                }
              });
            } else {
              searchInAllStacks(queryField.getText());
            }
          }
        });
      }
    });
    
    _viewerPanel = new JPanel(new BorderLayout());
    getContentPane().add(_viewerPanel, BorderLayout.CENTER);
    
    // Empty placeholder shown until the first search runs.
    _viewerPanel.add( new JPanel(), BorderLayout.CENTER );
    
    _noResultsPanel = createNoResultsPanel();

    setLocation(200, 150);
    setSize(800, 600);
  }

  private JPanel createNoResultsPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel("No results found"), BorderLayout.NORTH);
    return panel;
  }

  private void searchInAllStacks(String sql) {
    // Clearing first means each search shows only its own result panel or the no-results panel.
    _viewerPanel.removeAll();

    // Must run before SearchResultsViewerPanel is constructed, because that panel's superclass
    // constructor calls getData, which returns this field.
    _results = calculateScore(_stackPickerPanel, sql);

    if (_results.isEmpty()) {
      _viewerPanel.add(_noResultsPanel, BorderLayout.CENTER);
    } else {
      _viewerPanel.add(new SearchResultsViewerPanel(), BorderLayout.CENTER);
    }

    _viewerPanel.revalidate();
  }

  private List<SearchInfo> calculateScore(StackPickerPanel stackPickerPanel, String sql) {
    List<ProfilerStack> profilerStacks = stackPickerPanel.getAllProfilerStacks();

    List<SearchInfo> results = new ArrayList<SearchInfo>();

    BasicStringDistanceCalculator distCalculator = new BasicStringDistanceCalculator(new StringTokenizer(sql, SQL_DELIM));
    for (ProfilerStack stack : profilerStacks) {
      // The analysis panel is created if missing. The cast below expects the tab at the
      // grouped-queries index to be a FindGroupedQueriesByQueryTimeAnalyzerViewerPanel; any other
      // panel there throws ClassCastException.
      AnalysisPanel analysisPanel = stackPickerPanel.getOrCreateAnalysisPanel(stack);
      List<AnalysisViewerPanel> analysisTabs = analysisPanel.getAnalysisTabs();
      FindGroupedQueriesByQueryTimeAnalyzerViewerPanel analyzer = (FindGroupedQueriesByQueryTimeAnalyzerViewerPanel) analysisTabs.get(AnalysisPanel.getGroupedQueriesPanelIndex());

      List<StatisticsCollector<String, Integer>> statisticsForQueries = ((List<StatisticsCollector<String, Integer>>) analyzer.getData());

      for (StatisticsCollector<String, Integer> statisticsForQuery : statisticsForQueries) {
        // The grouped query text is tokenized with the same delimiters as the snippet. Only a
        // strictly positive score counts as a match, so queries scoring zero or less are dropped.
        double score = distCalculator.getDistanceFrom(new StringTokenizer(statisticsForQuery.getObject(), SQL_DELIM));
        if (score > 0) {
          results.add(new SearchInfo(stack, analysisPanel.getAnalysisPicker(), statisticsForQuery, score));
        }
      }
    }

    // Swapping the arguments to Double.compare puts the highest score first. Collections.sort is
    // stable, so equal scores keep the order of stacks and queries.
    Collections.sort(results, new Comparator<SearchInfo>() {
      @Override
      public int compare(SearchInfo o1, SearchInfo o2) {
        // descending order
        return Double.compare(o2._score, o1._score);
      }
    });

    return results;
  }

  /**
   * One match: the stack, that stack's analysis picker (used to open the detail dialog), the
   * query's statistics and its score.
   */
  private static final class SearchInfo {
    private final ProfilerStack _stack;
    private final JTabbedPane _analysisPicker;
    private final StatisticsCollector<String, Integer> _statisticsForQuery;
    private final double _score;

    private SearchInfo(ProfilerStack stack, JTabbedPane analysisPicker, StatisticsCollector<String, Integer> statisticsForQuery, double score) {
      _stack = stack;
      _analysisPicker = analysisPicker;
      _statisticsForQuery = statisticsForQuery;
      _score = score;
    }
  }

  private final class SearchResultsViewerPanel extends FindTopAnalyzerViewerPanel<SearchInfo> {

    private SearchResultsViewerPanel() {
      // The picker and stack are null because the getData override ignores the stack and returns
      // the dialog's _results.
      super(null, null, "Find query results");
    }

    @Override
    protected List<SearchInfo> getData(ProfilerStack profilerStack) {
      return FindQueryDialog.this._results;
    }

    @Override
    protected Object[] getColumnNames() {
      return TableHelper.getColumnNamesForStatisticsTable("Stack name", "Query", "Score");
    }

    @Override
    protected String[] getColumnTooltipTexts() {
      // Column 0 opens the stack and column 1 shows the SQL. Every remaining column gets the
      // details tip, padded to whatever column count TableHelper returns.
      int numCols = getColumnNames().length;
      List<String> tooltips = new ArrayList<String>(numCols);
      tooltips.add("Click to analyze this stack");
      tooltips.add("Click to show formatted SQL");
      while (tooltips.size() < numCols) {
        tooltips.add("Click to show details for each query");
      }
      return tooltips.toArray(new String[tooltips.size()]);
    }

    @Override
    protected Object[] getRow(SearchInfo datum) {
      return TableHelper.getRowForStatisticsTable(datum._statisticsForQuery, datum._stack.getStackName(), datum._statisticsForQuery.getObject(), SCORE_FORMAT.format(datum._score));
    }

    @Override
    protected void accumulateTotals(SearchInfo datum, Object[] totals) {
      TableHelper.accumulateTotalsForStatisticsTable(3, datum._statisticsForQuery, totals);
    }

    @Override
    protected int getSQLColumn() {
      return 1;
    }

    @Override
    protected int getOffsetColumn() {
      return -1;
    }

    @Override
    public void onCellSelected(int selectedColumn, int selectedRow, JTable table) {
      super.onCellSelected(selectedColumn, selectedRow, table);
      // Column 0 brings the match's stack into view, and column 1 opens no dialog here. Every
      // other column opens the grouped-query details for that row's statistics.
      if (selectedColumn == 0) {
        SearchInfo searchInfo = FindQueryDialog.this._results.get(selectedRow);
        FindQueryDialog.this._stackPickerPanel.showStackIfNotVisible(searchInfo._stack);
      } else if (selectedColumn != 1) {
        SearchInfo searchInfo = FindQueryDialog.this._results.get(selectedRow);
        new GroupedQueryDetailsDialog(searchInfo._analysisPicker, searchInfo._statisticsForQuery).setVisible(true);
      }
    }
  }
}
