/*
 * Turns a worksheet cell feed into rows of string values, placed at the feed's own row and column
 * numbers. The row list and each row's value list are padded with nulls up to the needed index.
 * Positions that no non-empty cell fills therefore stay null.
 */
package com.elnovio.testharness.tools.reports;

import com.google.gdata.data.spreadsheet.Cell;
import com.google.gdata.data.spreadsheet.CellEntry;
import com.google.gdata.data.spreadsheet.CellFeed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GoogleWorksheetRow {
  private ArrayList<String> _values = new ArrayList<String>(4);

  private GoogleWorksheetRow() {
  }

  public static List<GoogleWorksheetRow> convertCellFeedToRows(CellFeed feed) {
    List<GoogleWorksheetRow> rows = new ArrayList<GoogleWorksheetRow>();
    for (CellEntry cellEntry : feed.getEntries()) {
      Cell cell = cellEntry.getCell();
      fillToSize(rows, cell.getRow());
      GoogleWorksheetRow row = rows.get(cell.getRow());
      if (row == null) {
        row = new GoogleWorksheetRow();
        rows.set(cell.getRow(), row);
      }
      row.addCell(cell);
    }
    return rows;
  }

  public void addCell(Cell cell) {
    String value = cell.getValue();
    // Null or empty cell values are skipped, so a row holding only blank cells keeps an empty
    // value list.
    if (value != null && value.length() > 0) {
      fillToSize(_values, cell.getCol());
      _values.set(cell.getCol(), cell.getValue());
    }
  }

  public List<String> getValues() {
    return _values;
  }

  @Override
  public String toString() {
    return StringUtils.join(_values.iterator(), " - ");
  }

  /**
   * Appends nulls until index is valid: size 2 with index 4 appends three nulls, giving size 5.
   */
  private static void fillToSize(List list, int index) {
    if (list.size() <= index) {
      for (int i = list.size(); i <= index; i++) {
        list.add(null);
      }
    }
  }
}
