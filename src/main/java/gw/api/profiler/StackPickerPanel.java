/*
 * Shows every recorded profiler stack as a row in a sortable table, with start time, name, total
 * elapsed time and one column per profiler category, plus a one-row totals table below it.
 * Building the model walks each stack and its spawned stacks depth-first. This fills the rows,
 * accumulates per-column totals in a shared list, and records for each row which category column
 * has the highest time. Selecting a row shows that stack's AnalysisPanel in a card-layout viewer
 * in the lower half of the split. The panel is created on first use and cached, so later
 * selections reuse it.
 */
package gw.api.profiler;

import com.elnovio.commons.util.MutableReference;

import gw.util.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

final class StackPickerPanel extends JPanel implements ProfilerAnalysisJTable.CellSelectedOperator {
  private static final String[] PREFIX_COLUMN_HEADERS = {"Start Time", "Stack Name", "Total Elapsed (ms)"};
  private static final String[] PREFIX_TOOLTIP_TEXTS = {"Time when recording was started", "Name of stack", "Total elapsed time (ms)"};

  /**
   * Model column that holds the ProfilerStackInfo from which a row's stack is read.
   */
  private static final int STACK_COLUMN = 1;

  private final ProfilerDataSource _profilerDataSource;
  /**
   * Caches one AnalysisPanel per stack, so each is built once and keeps its state when the user
   * switches back to it.
   */
  private final Map<ProfilerStack, AnalysisPanel> _savedState;
  private final DefaultTableModel _tableModel;
  private final ProfilerAnalysisJTable _picker;
  private final JPanel _viewerPanel;
  /**
   * For each model row, the index of the category column with the largest time, in the order rows
   * are added; the renderer uses it to highlight that cell.
   */
  private final List<Integer> _columnWithHighestTime;
  /**
   * Category column with the largest summed time in the totals row, highlighted in the totals
   * table.
   */
  private final int _totalColumnWithHighestTime;

  public StackPickerPanel(ProfilerDataSource profilerDataSource) {
    _profilerDataSource = profilerDataSource;
    _savedState = new HashMap<ProfilerStack, AnalysisPanel>();

    setLayout(new BorderLayout());
    // Must exist before createTableModels runs, because addStack appends to it for every row.
    _columnWithHighestTime = new ArrayList<Integer>();

    Pair<DefaultTableModel, DefaultTableModel> models = createTableModels(_profilerDataSource);
    _tableModel = models.getFirst();

    JSplitPane splitPane = createSplitPane();
    add(splitPane, BorderLayout.CENTER);

    _picker = createPicker(_tableModel, this);
    JPanel leftPanel = new JPanel(new BorderLayout());
    leftPanel.add(new JScrollPane(_picker), BorderLayout.CENTER);
    DefaultTableModel totalsModel = models.getSecond();
    _totalColumnWithHighestTime = findTotalColumnWithHighestTime(totalsModel);
    leftPanel.add(_picker.createTotalTableBasedOnThis(totalsModel), BorderLayout.SOUTH);
    splitPane.setTopComponent(leftPanel);

    _viewerPanel = createViewerPanel();
    splitPane.setBottomComponent(_viewerPanel);
  }

  private int findTotalColumnWithHighestTime(DefaultTableModel totalsModel) {
    int max = -1;
    // Scans only category columns, from index 3 onward; the strict comparison keeps the earliest
    // column on ties, and if every total is null the first category column is returned. Example:
    // totals 120, 300, 300 in columns 3, 4, 5 give column 4.
    int columnWithMax = PREFIX_COLUMN_HEADERS.length;
    for (int i = PREFIX_COLUMN_HEADERS.length; i < totalsModel.getColumnCount(); i++) {
      Integer value = (Integer) totalsModel.getValueAt(0, i);
      if (value != null && max < value) {
        max = value;
        columnWithMax = i;
      }
    }
    return columnWithMax;
  }

  @Override
  public void onCellSelected(int selectedColumn, int selectedRow, JTable table) {
    ProfilerStack profilerStack = getSelectedStack();
    showStack(profilerStack);
  }

  void showStackIfNotVisible(ProfilerStack profilerStack) {
    // Reselects only when nothing is selected or a different stack is; the stack must be in the
    // model, or findStackIndex throws.
    if (_picker.getSelectedRow() == -1 || !getSelectedStack().equals(profilerStack)) {
      // The model index is converted to a view index, so it lands on the right row when sorted too.
      int stackIndex = _picker.convertRowIndexToView(findStackIndex(profilerStack));
      _picker.setRowSelectionInterval(stackIndex, stackIndex);
      _picker.setColumnSelectionInterval(STACK_COLUMN, STACK_COLUMN);
    }
  }

  /**
   * Expects a selected row; every row's stack column holds a ProfilerStackInfo, because addStack
   * puts one there.
   */
  private ProfilerStack getSelectedStack() {
    // The view row is converted to a model row and read from the model, so a sorted table returns
    // the picked row's stack.
    return ((ProfilerStackInfo) _tableModel.getValueAt(_picker.convertRowIndexToModel(_picker.getSelectedRow()), StackPickerPanel.STACK_COLUMN))._stack;
  }

  private int findStackIndex(ProfilerStack profilerStack) {
    for (int i = 0; i < _tableModel.getRowCount(); i++) {
      if (((ProfilerStackInfo) _tableModel.getValueAt(i, STACK_COLUMN))._stack.equals(profilerStack)) {
        return i;
      }
    }
    // Reached only for a stack that no row of the model holds.
    throw new IllegalStateException("Stack not found: " + profilerStack.getStackName());
  }

  private void showStack(ProfilerStack profilerStack) {
    String stackID = createAnalysisPanelIfNecessary(profilerStack);
    ((CardLayout) _viewerPanel.getLayout()).show(_viewerPanel, stackID);
  }

  private String createAnalysisPanelIfNecessary(ProfilerStack profilerStack) {
    // The string is used as the CardLayout name and is recomputed on every call, so it must come
    // out the same for the same stack each time.
    String stackID = profilerStack.toString() + profilerStack.hashCode();
    if (!_savedState.containsKey(profilerStack)) {
      AnalysisPanel analysisPanel = new AnalysisPanel(_picker, _profilerDataSource, profilerStack);
      _savedState.put(profilerStack, analysisPanel);
      _viewerPanel.add(analysisPanel, stackID);
    }
    return stackID;
  }

  /**
   * Ensures the panel exists and is added to the viewer as a card, without switching the visible
   * card.
   */
  AnalysisPanel getOrCreateAnalysisPanel(ProfilerStack profilerStack) {
    createAnalysisPanelIfNecessary(profilerStack);
    return _savedState.get(profilerStack);
  }

  List<ProfilerStack> getAllProfilerStacks() {
    // Returned in model order, which is the depth-first order in which addStack inserted each
    // parent before its spawned stacks.
    List<ProfilerStack> stacks = new ArrayList<ProfilerStack>(_tableModel.getRowCount());
    for (int i = 0; i < _tableModel.getRowCount(); i++) {
      ProfilerStack stack = ((ProfilerStackInfo) _tableModel.getValueAt(i, STACK_COLUMN))._stack;
      stacks.add(stack);
    }
    return stacks;
  }

  private Pair<DefaultTableModel, DefaultTableModel> createTableModels(ProfilerDataSource profilerData) {
    DefaultTableModel tableModel = new DefaultTableModel();
    tableModel.setColumnIdentifiers(getColumnHeaders());
    // One slot per column, all null at first. Column 0 gets a Long[] of the earliest start and
    // latest end, column 1 stays null, and columns 2 onward get a MutableReference holding a
    // running sum.
    ArrayList<Object> totals = new ArrayList<Object>(tableModel.getColumnCount());
    for (int i = 0; i < tableModel.getColumnCount(); i++) {
      totals.add(null);
    }

    ProfilerStack[] profilerStacks = profilerData.getProfilerStacks();
    for (ProfilerStack profilerStack : profilerStacks) {
      addStack(tableModel, totals, profilerStack);
    }

    DefaultTableModel totalModel = createTotalsTableModel(totals);
    return new Pair<DefaultTableModel, DefaultTableModel>(tableModel, totalModel);
  }

  private DefaultTableModel createTotalsTableModel(List<Object> totals) {
    List<Object> rowData = new ArrayList<Object>();
    int idx = 0;
    for (Object total : totals) {
      Object cellValue;
      switch (idx) {
        case 0:
          // The two bounds are formatted as dates with SimpleDateFormat's default pattern to read
          // "From … to …"; with no stacks the slot is still null and the cell stays blank.
          Long[] times = (Long[]) total;
          if (times != null) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat();
            cellValue = "From " + dateFormatter.format(new Date(times[0])) + " to " + dateFormatter.format(new Date(times[1]));
            break;
          }
          cellValue = null;
          break;
        case 1:
          assert total == null : "Expected no totals for second row";
          cellValue = null;
          break;
        default:
          // Unwraps the running sum; a column in which no stack had time stays blank.
          if (total != null) {
            MutableReference<Integer> elapsedTime = (MutableReference<Integer>) total;
            cellValue = elapsedTime.get();
            break;
          }
          cellValue = null;
          break;
      }
      rowData.add(cellValue);
      idx++;
    }

    assert rowData.size() == totals.size();

    DefaultTableModel totalsTableModel = new DefaultTableModel();
    // Same column count as the main table, so the totals row lines up with it column for column.
    totalsTableModel.setColumnCount(totals.size());
    totalsTableModel.addRow(rowData.toArray());
    return totalsTableModel;
  }

  private void addStack(DefaultTableModel tableModel, ArrayList<Object> totals, ProfilerStack profilerStack) {
    List<Object> rowData = new ArrayList<Object>();

    // Cells are appended in column order, and each add helper takes rowData.size() as its column
    // index, so this order must match the headers.
    addStartTime(rowData, totals, profilerStack);

    rowData.add(new ProfilerStackInfo(profilerStack));

    // Column totalElapsedTime
    int totalElapsedTime = profilerStack.getTotalElapsedTime();
    addTotalElapsedTime(rowData, totals, totalElapsedTime);

    EnumMap<ProfilerCategory, Integer> times = ProfilerCategoryTimeAccountant.tallyCategoryTimes(profilerStack);

    // Starts at the first category column; ties keep the earlier category, and a stack with no
    // category times points at column 3. Example: times 50, 80, 80 for the first three categories
    // give column 4.
    int columnWithMax = PREFIX_COLUMN_HEADERS.length;
    int columnIndex = PREFIX_COLUMN_HEADERS.length;
    int max = -1;
    for (ProfilerCategory category : ProfilerCategory.values()) {
      Integer time = times.get(category);
      if (time == null) {
        // A null cell keeps the later categories aligned with their columns.
        rowData.add(null);
      } else {
        addElapsedForCategory(rowData, totals, totalElapsedTime, time);
        if (max < time) {
          max = time;
          columnWithMax = columnIndex;
        }
      }
      columnIndex++;
    }
    // Added just before the row, so the list index equals the model row index.
    _columnWithHighestTime.add(columnWithMax);
    assert rowData.size() == tableModel.getColumnCount();
    tableModel.addRow(rowData.toArray(new Object[rowData.size()]));

    // Recursion places each spawned stack's row right after its parent's row, and its times add to
    // the same totals.
    for (ProfilerStack spawnedStack : profilerStack.getSpawnedStacks()) {
      addStack(tableModel, totals, spawnedStack);
    }
  }

  private void addElapsedForCategory(List<Object> rowData, ArrayList<Object> totals, int totalElapsedTime, int time) {
    // The column index comes from the cells already appended; the first stack with time in this
    // column creates the sum, and later stacks add to it. The cell also keeps the stack's total so
    // the category time can be shown against it.
    int columnIndex = rowData.size();
    MutableReference<Integer> cumulativeTotalElapsedTime = (MutableReference<Integer>) totals.get(columnIndex);
    if (cumulativeTotalElapsedTime == null) {
      totals.set(columnIndex, new MutableReference<Integer>(time));
    } else {
      cumulativeTotalElapsedTime.set(cumulativeTotalElapsedTime.get() + time);
    }
    rowData.add(new CategoryRendererHelper.CategoryTimeInfo(time, totalElapsedTime));
  }

  private void addTotalElapsedTime(List<Object> rowData, ArrayList<Object> totals, int totalElapsedTime) {
    int columnIndex = rowData.size();
    MutableReference<Integer> cumulativeTotalElapsedTime = (MutableReference<Integer>) totals.get(columnIndex);
    if (cumulativeTotalElapsedTime == null) {
      totals.set(columnIndex, new MutableReference<Integer>(totalElapsedTime));
    } else {
      cumulativeTotalElapsedTime.set(cumulativeTotalElapsedTime.get() + totalElapsedTime);
    }
    rowData.add(new TotalElapsedTimeInfo(totalElapsedTime));
  }

  private void addStartTime(List<Object> rowData, ArrayList<Object> totals, ProfilerStack profilerStack) {
    long startTime = profilerStack.getStartTime();
    long endTime = startTime + profilerStack.getTotalElapsedTime();
    int columnIndex = rowData.size();
    Long[] times = (Long[]) totals.get(columnIndex);
    if (times == null) {
      times = new Long[]{startTime, endTime};
      totals.set(columnIndex, times);
    } else {
      // Widens the range to the earliest start and latest end. Example: stacks starting at 1000
      // with 200 elapsed and at 1100 with 300 elapsed give {1000, 1400}.
      if (times[0] > startTime) {
        times[0] = startTime;
      }
      if (times[1] < endTime) {
        times[1] = endTime;
      }
    }
    rowData.add(new SimpleDateFormat().format(new Date(startTime)));
  }

  private static JSplitPane createSplitPane() {
    return new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  }

  private ProfilerAnalysisJTable createPicker(DefaultTableModel tableModel, StackPickerPanel operator) {
    String[] columnTooltipTexts = getTooltipTexts();
    final ProfilerAnalysisJTable stackPickerTable = new ProfilerAnalysisJTable(tableModel, columnTooltipTexts, null, -1, -1, operator);
    for (ProfilerCategory category : ProfilerCategory.values()) {
      // Category column index is 3 plus the enum ordinal, matching the order in which
      // getColumnHeaders appends categories.
      final int columnIndex = PREFIX_COLUMN_HEADERS.length + category.ordinal();
      TableColumn tableColumn = stackPickerTable.getColumnModel().getColumn(columnIndex);
      // The new renderer wraps the column's existing renderer and changes only font and color.
      final TableCellRenderer prevCellRenderer = tableColumn.getCellRenderer();
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          // In the picker, the highlighted cell is the row's top category, looked up by model row
          // so that sorting keeps it right; any other table using this renderer highlights the
          // totals' top column instead.
          Component component = prevCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          //noinspection SuspiciousMethodCalls
          if ((table == stackPickerTable && !_columnWithHighestTime.isEmpty() &&
               column == _columnWithHighestTime.get(table.convertRowIndexToModel(row))) ||
              (table != stackPickerTable && column == _totalColumnWithHighestTime)) {
            component.setFont(component.getFont().deriveFont(Font.BOLD));
            component.setForeground(Color.BLUE);
          } else {
            // Other cells are reset explicitly because the returned component may be reused from
            // an earlier, highlighted cell.
            component.setFont(component.getFont().deriveFont(Font.PLAIN));
            component.setForeground(Color.BLACK);
          }
          return component;
        }
      };
      tableColumn.setCellRenderer(renderer);
    }
    return stackPickerTable;
  }

  private static JPanel createViewerPanel() {
    final JPanel viewerPanel = new JPanel();
    CardLayout cardLayout = new CardLayout();
    viewerPanel.setLayout(cardLayout);

    String emptyPanelName = "Empty";
    viewerPanel.add(new JPanel(), emptyPanelName);
    // The blank "Empty" card stays visible until a stack is first picked.
    cardLayout.show(viewerPanel, emptyPanelName);
    return viewerPanel;
  }

  private static Object[] getColumnHeaders() {
    ArrayList<String> headers = new ArrayList<String>();
    headers.addAll(Arrays.asList(PREFIX_COLUMN_HEADERS));
    for (ProfilerCategory profilerCategory : ProfilerCategory.values()) {
      headers.add(profilerCategory.toString());
    }
    return headers.toArray(new Object[headers.size()]);
  }

  /**
   * Tooltips line up with getColumnHeaders: the three fixed texts first, then one per category in
   * enum order.
   */
  private static String[] getTooltipTexts() {
    ArrayList<String> tooltipTexts = new ArrayList<String>();
    tooltipTexts.addAll(Arrays.asList(PREFIX_TOOLTIP_TEXTS));
    for (ProfilerCategory profilerCategory : ProfilerCategory.values()) {
      tooltipTexts.add("% of stack spent in " + profilerCategory.toString());
    }
    return tooltipTexts.toArray(new String[tooltipTexts.size()]);
  }

  /**
   * Cell value for the total elapsed column; it sorts by elapsed time and displays that time
   * followed by "/ 100%".
   */
  private static final class TotalElapsedTimeInfo implements Comparable<TotalElapsedTimeInfo> {
    private final int _totalElapsedTime;

    public TotalElapsedTimeInfo(int totalElapsedTime) {
      _totalElapsedTime = totalElapsedTime;
    }

    @Override
    public int compareTo(TotalElapsedTimeInfo o) {
      return _totalElapsedTime - o._totalElapsedTime;
    }

    @Override
    public String toString() {
      return _totalElapsedTime + " / " + 100 + "%";
    }

    @Override
    public int hashCode() {
      // Equality and hashing stay identity-based, as in Object.
      return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return super.equals(obj);
    }
  }

  /**
   * Cell value for the stack column; it sorts and displays by stack name and carries the stack so
   * that a selection can recover it.
   */
  private static final class ProfilerStackInfo implements Comparable<ProfilerStackInfo> {
    private final ProfilerStack _stack;

    public ProfilerStackInfo(ProfilerStack stack) {
      _stack = stack;
    }

    @Override
    public int compareTo(ProfilerStackInfo o) {
      return _stack.getStackName().compareTo(o._stack.getStackName());
    }

    @Override
    public String toString() {
      return _stack.getStackName();
    }

    @Override
    public int hashCode() {
      return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return super.equals(obj);
    }
  }
}
