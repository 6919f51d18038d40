/*
 * JTable used by the analysis viewer panels, with custom cell and header rendering, actions on
 * cell selection, and sorting. Each column's cell renderer colours a cell by whether its row, its
 * column or both are selected; headers are bold on the tab background, and both carry the column
 * tooltip. One listener on both the row and column selection models acts once per newly selected
 * cell: the offset column opens surrounding context, the SQL column shows the SQL in a popup, and
 * an optional operator is notified. createTotalTableBasedOnThis builds a one-row totals table that
 * keeps column widths in step and renders through this table's renderers in bold black.
 */
package gw.api.profiler;

import gw.pl.util.ComparableUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
* JTable derived class used by all analysis viewer panels.
*/
final class ProfilerAnalysisJTable extends JTable
{
  /**
   * Passed as offsetColumn or sqlColumn to turn that click action off.
   */
  protected static final int NO_COLUMN = -1;

  ProfilerAnalysisJTable( final DefaultTableModel model, final String[] columnTooltipTexts, final JTabbedPane analysisPicker, final int offsetColumn, final int sqlColumn, CellSelectedOperator operator )
  {
    super( model );

    // The tooltip array sets how many columns get these renderers, so it must not be longer than
    // the model's column count or getColumn throws; a null entry leaves that column without a
    // tooltip.
    for( int i = 0; i < columnTooltipTexts.length; i++ )
    {
      final String tooltipText = columnTooltipTexts[i];
      // Create cell renderer
      DefaultTableCellRenderer cellRenderer =
        new DefaultTableCellRenderer()
        {
          @Override
          public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
          {
            Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            // Order of checks: the selected cell itself, then the rest of its row, then the rest
            // of its column, else the plain background, which outlines the clicked cell as a
            // crosshair; each equality check skips setting a colour that is already in place.
            if( table.isRowSelected( row ) && table.isColumnSelected( column ) )
            {
              if( !component.getBackground().equals( StyleHelper.SELECTED_CELL_BACKGROUND_COLOR ) )
              {
                component.setBackground( StyleHelper.SELECTED_CELL_BACKGROUND_COLOR );
              }
            }
            else if( table.isRowSelected( row ) )
            {
              if( !component.getBackground().equals( StyleHelper.SELECTED_ROW_COLUMN_BACKGROUND_COLOR ) )
              {
                component.setBackground( StyleHelper.SELECTED_ROW_COLUMN_BACKGROUND_COLOR );
              }
            }
            else if( table.isColumnSelected( column ) )
            {
              if( !component.getBackground().equals( StyleHelper.SELECTED_ROW_COLUMN_BACKGROUND_COLOR ) )
              {
                component.setBackground( StyleHelper.SELECTED_ROW_COLUMN_BACKGROUND_COLOR );
              }
            }
            else if( !component.getBackground().equals( StyleHelper.NOT_SELECTED_CELL_BACKGROUND_COLOR ) )
            {
              component.setBackground( StyleHelper.NOT_SELECTED_CELL_BACKGROUND_COLOR );
            }
            return component;
          }
        };
      if( tooltipText != null )
      {
        cellRenderer.setToolTipText( tooltipText );
      }

      TableColumn column = getColumnModel().getColumn( i );
      column.setCellRenderer( cellRenderer );

      // Create header renderer
      DefaultTableCellRenderer headerRenderer =
        new DefaultTableCellRenderer()
        {
          @Override
          public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
          {
            Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            if( !component.getFont().isBold() )
            {
              component.setFont( component.getFont().deriveFont( Font.BOLD ) );
            }
            if( !component.getBackground().equals( StyleHelper.TAB_BACKGROUND_COLOR ) )
            {
              component.setBackground( StyleHelper.TAB_BACKGROUND_COLOR );
            }
            return component;
          }
        };
      if( tooltipText != null )
      {
        headerRenderer.setToolTipText( tooltipText );
      }
      column.setHeaderRenderer( headerRenderer );
    }

    // One-element arrays let the anonymous listener update the last handled cell, since captured
    // locals must be final.
    final int[] lastSelectedRowProcessed = new int[] {-1};
    final int[] lastSelectedColumnProcessed = new int[] {-1};

    ListSelectionListener listSelectionListener =
      new ListSelectionListener()
      {
        @Override
        public void valueChanged( ListSelectionEvent e )
        {
          // Intermediate adjusting events are ignored, and because both selection models notify
          // this listener, a repeated report of the cell already handled is skipped below.
          if( !e.getValueIsAdjusting() )
          {
            int selectedColumn = getSelectedColumn();
            int selectedRow = getSelectedRow();
            if( selectedRow == -1 )
            {
              return;
            }
            // Sorting can reorder rows, so the view row is converted before reading the model; the
            // column needs no conversion because reordering is disabled.
            selectedRow = convertRowIndexToModel( selectedRow );
            if( selectedColumn == lastSelectedColumnProcessed[0] && selectedRow == lastSelectedRowProcessed[0] )
            {
              return;
            }

            lastSelectedColumnProcessed[0] = selectedColumn;
            lastSelectedRowProcessed[0] = selectedRow;

            // Example: with offsetColumn 3, clicking a cell in column 3 reads its value as an
            // Integer and shows context around that offset; the SQL column is read as a String.
            if( offsetColumn != NO_COLUMN && selectedColumn == offsetColumn )
            {
              int offset = (Integer) model.getValueAt( selectedRow, selectedColumn );
              AnalysisPanel.showContextAround( analysisPicker, offset );
            }
            else if( sqlColumn != NO_COLUMN && selectedColumn == sqlColumn )
            {
              String sql = (String) model.getValueAt( selectedRow, selectedColumn );
              SQLHelper.showSQLAsDialogPopup( sql );
            }
            if( operator != null )
            {
              operator.onCellSelected( selectedColumn, selectedRow, ProfilerAnalysisJTable.this );
            }
            // Repaints so the crosshair colours follow the new selection.
            repaint();
          }
        }
      };
    getColumnModel().getSelectionModel().addListSelectionListener( listSelectionListener );
    getSelectionModel().addListSelectionListener( listSelectionListener );

    // With reordering off, the view column indexes used by the listener, the renderers and the
    // totals table match model indexes.
    getTableHeader().setReorderingAllowed( false );
    // With both off, JTable reports no cell as selected, so the default selection colours never
    // apply; the selection models still track the clicked row and column, which the renderers read
    // through isRowSelected and isColumnSelected.
    setRowSelectionAllowed( false );
    setColumnSelectionAllowed( false );

    TableRowSorter<DefaultTableModel> tableRowSorter = new TableRowSorter<DefaultTableModel>();
    tableRowSorter.setModel( model );
    setRowSorter( tableRowSorter );
    // Use the generic comparator for all columns
    for( int i = 0; i < model.getColumnCount(); i++ )
    {
      // Installs the same comparator on every model column, replacing the sorter's per-column
      // defaults.
      tableRowSorter.setComparator( i, ComparableUtil.GENERIC_COMPARATOR );
    }
  }

  public JTable createTotalTableBasedOnThis( DefaultTableModel totalModel )
  {
    // Expects exactly one row of totals, checked only when assertions are enabled.
    assert 1 == totalModel.getRowCount() : "Totals data should have only one row";

    final JTable totalTable = new JTable( totalModel );

    getColumnModel().addColumnModelListener( new TableColumnModelListener()
    {
      public void columnAdded( TableColumnModelEvent e )
      {
      }

      public void columnRemoved( TableColumnModelEvent e )
      {
      }

      public void columnMoved( TableColumnModelEvent e )
      {
      }

      // Copies each main column's width to the totals column as both its minimum and maximum,
      // pinning it so the two tables line up; the totals table needs at least as many columns as
      // this one.
      public void columnMarginChanged( ChangeEvent e )
      {
        TableColumnModel tableColumnModel = getColumnModel();
        TableColumnModel totalColumnModel = totalTable.getColumnModel();
        for( int i = 0; i < tableColumnModel.getColumnCount(); i++ )
        {
          int width = tableColumnModel.getColumn( i ).getWidth();
          final TableColumn tableColumn = totalColumnModel.getColumn( i );
          tableColumn.setMinWidth( width );
          tableColumn.setMaxWidth( width );
        }
        repaint();
      }

      // Repaints the totals table when the column selection changes.
      public void columnSelectionChanged( ListSelectionEvent e )
      {
        totalTable.repaint();
      }
    } );
    for( int i = 0; i < totalTable.getColumnModel().getColumnCount(); i++ )
    {
      final TableColumn tableColumn = totalTable.getColumnModel().getColumn( i );
      // Read once per column here, so a renderer set on this table later is not picked up by the
      // totals table.
      final TableCellRenderer mainTableCellRendererCellRenderer = getColumnModel().getColumn( i ).getCellRenderer();
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
      {
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
          assert table == totalTable;
          // getModel here is this table's model; while it has rows, the totals cell is drawn by
          // the main column's renderer with this table passed in, then forced to black bold text,
          // and an empty main table falls back to plain rendering.
          if( getModel().getRowCount() > 0 )
          {
            Component component = mainTableCellRendererCellRenderer.getTableCellRendererComponent( ProfilerAnalysisJTable.this, value, isSelected, hasFocus, row, column );
            if( !component.getForeground().equals( Color.BLACK ) )
            {
              component.setForeground( Color.BLACK );
            }
            if( !component.getFont().isBold() )
            {
              component.setFont( component.getFont().deriveFont( Font.BOLD ) );
            }
            return component;
          }
          else
          {
            return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
          }
        }
      };
      tableColumn.setCellRenderer( renderer );
    }
    // Selection is turned off so the totals row never becomes a selected cell.
    totalTable.setCellSelectionEnabled( false );
    totalTable.setRowSelectionAllowed( false );
    totalTable.setColumnSelectionAllowed( false );
    return totalTable;
  }

  /**
   * Callback run after the built-in offset and SQL actions, given the view column and the model
   * row of the clicked cell.
   */
  interface CellSelectedOperator
  {
    void onCellSelected( int column, int row, JTable table );
  }
}
