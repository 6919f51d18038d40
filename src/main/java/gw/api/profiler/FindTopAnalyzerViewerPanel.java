/*
 * Abstract tab that turns subclass-supplied data into a read-only table with a one-row totals
 * table beneath it. The constructor fetches the data through getData(ProfilerStack), then builds
 * each row and accumulates totals through the subclass's abstract methods. Because all this
 * happens inside the superclass constructor, overrides run before the subclass's own fields are
 * initialized and must not depend on them. Cell clicks reach onCellSelected, which does nothing
 * here and is overridden by subclasses that act on clicks.
 */
package gw.api.profiler;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
abstract class FindTopAnalyzerViewerPanel<T> extends AnalysisViewerPanel implements ProfilerAnalysisJTable.CellSelectedOperator {

  protected final JTabbedPane _analysisPicker;
  protected final Collection<T> _data;

  FindTopAnalyzerViewerPanel(JTabbedPane analysisPicker, ProfilerStack profilerStack, String label) {
    _analysisPicker = analysisPicker;
    setLayout(new BorderLayout());
    add(new JLabel(label), BorderLayout.NORTH);

    // Fetched once and kept. The public getData() returns this same collection, and callers such
    // as the query search read it back from it.
    _data = getData(profilerStack);

    DefaultTableModel dataModel = new DefaultTableModel() {
      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    DefaultTableModel totalModel = new DefaultTableModel() {
      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };

    Object[] columnNames = getColumnNames();
    int numColumnsInHeader = columnNames.length;
    dataModel.setColumnIdentifiers(columnNames);
    totalModel.setColumnCount(numColumnsInHeader);

    // Every accumulateTotals call shares this array. Column 0 must stay null, because it later
    // receives the "Totals" label, as the assert below checks.
    Object[] totals = new Object[numColumnsInHeader];
    for (T datum : _data) {
      Object[] row = getRow(datum);
      accumulateTotals(datum, totals);
      // Each row must have exactly as many cells as the header, or an IllegalStateException is
      // thrown. By then accumulateTotals has already run for that datum.
      if (row.length != numColumnsInHeader) {
        throw new IllegalStateException("Number of columns returned for a row (" + row.length + ") didn't match number of columns in header (" + numColumnsInHeader + ")");
      }
      dataModel.addRow(row);
    }

    assert totals[0] == null : "totals[0] is not null: " + totals[0];

    totals[0] = "Totals";
    totalModel.addRow(totals);

    ProfilerAnalysisJTable dataTable = new ProfilerAnalysisJTable(dataModel, getColumnTooltipTexts(), 
            _analysisPicker, getOffsetColumn(), getSQLColumn(), this);
    add(new JScrollPane(dataTable), BorderLayout.CENTER);

    // The totals table is added outside the scroll pane, so it does not scroll with the data rows.
    JTable totalTable = dataTable.createTotalTableBasedOnThis(totalModel);
    add(totalTable, BorderLayout.SOUTH);

    revalidate();
  }

  public final Collection<T> getData() {
    return _data;
  }

  @Override
  public void onCellSelected(int selectedColumn, int selectedRow, JTable table) {
  }

  protected abstract Collection<T> getData(ProfilerStack profilerStack);

  protected abstract Object[] getColumnNames();

  protected abstract String[] getColumnTooltipTexts();

  protected abstract Object[] getRow(T datum);

  protected abstract void accumulateTotals(T datum, Object[] totals);

  protected abstract int getSQLColumn();

  protected abstract int getOffsetColumn();
}
