package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Joiner;
import com.elnovio.pl.web.widget.Widget;

import java.util.Arrays;
import java.util.Optional;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A wrapper for Elnovio Cell Widget. Allows to find label by a cell.
 */
public class SmokeTestCellWidget extends SmokeTestValueWrapperWidget {

  static final private String HEADER_LABEL_CLASS = "gw-label";
  static final private String SMART_HEADER_LABEL_CLASS = "gw-vw--value";

  private HeaderCell _headerCell;
  private boolean _searchedForHeader = false;

  protected SmokeTestCellWidget(Element element) {
    super(element);
  }

  @Override
  public String getLabel() {
    return getHeaderCell().map(HeaderCell::getLabel).orElse(null);
  }

  @Override
  public boolean isTemplateWidget() {
    return getElement().hasClass("gw-TemplateCellWidget");
  }

  /**
   * Tries to find the header cell using different approaches. Caches the results.
   * @return Optional with the header cell if it is found, an empty one otherwise
   */
  private Optional<HeaderCell> getHeaderCell() {
    // Both lookups run at most once per widget, even when they find nothing; a null result is
    // cached too, so a missing header is not searched for again.
    if (!_searchedForHeader) {
      _headerCell = getStandardHeaderCell();
      // The smart header row is only tried when the standard header row has no matching cell.
      if (_headerCell == null) {
        _headerCell = getSmartHeaderCell();
      }
      _searchedForHeader = true;
    }
    return Optional.ofNullable(_headerCell);
  }

  /**
   * Tries to locate a header cell in the standard header row, which is above the rows with the content.
   * @return the header cell if it is found, null otherwise
   */
  private HeaderCell getStandardHeaderCell() {
    String id = getElement().id();
    // For an ID whose parts are "lv", "0", "Name_Cell", the cell id is "Name_Cell" and the naming
    // container index is 0, because the numeric "0" is skipped.
    String[] idParts = id.split(Widget.ID_SEPARATOR);
    // the last part of the ID is the cell's own id
    String cellId = idParts[idParts.length - 1];
    // the Cell naming container is the last non-numeric part before the cell's own id
    int headerNamingContainerIndex = -1;
    // The search starts one before the last part so that the cell's own id is never taken as its
    // naming container.
    for (int i = idParts.length - 2; i >= 0; i--) {
      String idPart = idParts[i];
      if (!idPart.matches("\\d+")) {
        headerNamingContainerIndex = i;
        break;
      }
    }
    if (headerNamingContainerIndex == -1) {
      throw new IllegalStateException("Unable to find the Cell naming container in ID " + id);
    }

    // Everything after the last underscore of the cell id is replaced, so "Name_Cell" becomes
    // "NameHeader_Cell". A cell id without an underscore makes lastIndexOf return -1, and
    // substring then throws.
    String headerId = cellId.substring(0, cellId.lastIndexOf("_")) + "Header_Cell";
    StringBuilder fullHeaderId = new StringBuilder();
    // The header keeps the row-independent prefix up to the naming container; numeric row indexes
    // after it are dropped. The prefix is joined with '-', and the append below uses
    // Widget.ID_SEPARATOR.
    Joiner.on('-').appendTo(
            fullHeaderId,
            Arrays.copyOfRange(idParts, 0, headerNamingContainerIndex + 1));
    fullHeaderId.append(Widget.ID_SEPARATOR)
                .append(headerId);

    Element lvElement = enclosingElementWithTagName("table")
            .orElseThrow(() -> new IllegalStateException("Unable to find the Table containing this Cell " + id));
    // The lookup is limited to the enclosing table, so a header with the same id in another table
    // is never matched.
    Element headerCellElement = lvElement.getElementById(fullHeaderId.toString());
    return headerCellElement != null ? new StandardHeaderCell(headerCellElement) : null;
  }

  /**
   * Tries to locate a header cell in the smart header row, which is one of the non-multi-column rows in a table
   * at the same position as the current cell.
   * @return the header cell if it is found, null otherwise
   */
  private HeaderCell getSmartHeaderCell() {
    Element lvElement = enclosingElementWithTagName("table")
            .orElseThrow(() -> new IllegalStateException("Unable to find the Table containing this Cell "
                    + getElement().id()));
    Elements smartHeaders = lvElement.getElementsByClass("gw-isSmartHeader");
    if (!smartHeaders.isEmpty()) {
      // When there are several smart header rows, the last one in document order is used.
      Element smartHeaderRow = smartHeaders.last();
      // A cell in a row that has colspans makes getCellIndex throw, so this lookup fails instead
      // of returning null.
      return new SmartHeaderCell(getCellAtPosition(smartHeaderRow, getCellIndex()));
    }
    return null;
  }

  /**
   * Returns the cell which covers the given position (counting the cell colspan)
   * @param row row to get the cell from
   * @param pos position to find the covering cell for
   * @return the cell which covers the given position
   */
  private Element getCellAtPosition(Element row, int pos) {
    Elements cells = row.getElementsByTag("td");
    // This check counts td elements, not columns. A position inside the colspan range but at or
    // past the cell count is still rejected.
    if (pos >= cells.size()) {
      throw new IllegalStateException("Unable to find a cell in a row "
              + "by the position which exceeds maximum number of cells in the row");
    }

    // Each td covers the half-open range [start, start + colspan). With colspans 1, 2, 1, position
    // 2 falls in the second cell, which covers [1, 3).
    int endPosExclusive = 0;
    for (Element td : cells) {
      int startPos = endPosExclusive;
      endPosExclusive = startPos + getCellColspan(td);
      if (startPos <= pos && pos < endPosExclusive) {
        return td;
      }
    }
    throw new IllegalStateException("Unable to find a cell in a row "
            + "by the position which exceeds maximum number of cells in the row");
  }

  /**
   * Calculates current cell index in a row which does not contain multi-column cells
   * @return position of the current cell
   */
  private int getCellIndex() {
    String id = getElement().id();
    Element rowElement = enclosingElementWithTagName("tr")
            .orElseThrow(() -> new IllegalStateException("Unable to find the Row containing this Cell " + id));
    // getElementsByTag also returns nested td elements, so a cell inside a nested table shifts the
    // index.
    Elements tds = rowElement.getElementsByTag("td");
    for (int i = 0; i < tds.size(); i++) {
      Element td = tds.get(i);
      // Every cell before the current one must have colspan 1, because the td index is used as the
      // column position. Cells after the match are not checked.
      if (getCellColspan(td) != 1) {
        throw new IllegalStateException("Unable to determine a cell index in a row with multi-column cells");
      }
      if (td.equals(getElement())) {
        return i;
      }
    }
    throw new IllegalStateException("Unable to find a cell index of the current cell");
  }

  /**
   * Gets cell's colspan attribute value
   * @param td td cell element
   * @return colspan value (defaults to 1)
   */
  private int getCellColspan(Element td) {
    if (!td.hasAttr("colspan")) {
      return 1;
    }
    // A colspan that is not an integer throws NumberFormatException. Zero or negative values are
    // not rejected.
    return Integer.parseInt(td.attr("colspan"));
  }

  /**
   * Represents header of the table cells. Knows how to read its label depending on its type.
   */
  private abstract class HeaderCell {
    final Element _element;

    public HeaderCell(Element element) {
      this._element = element;
    }

    abstract String getLabel();

  }

  /**
   * Represents header of the table cells from the standard header row, which is above rows with the content.
   */
  private class StandardHeaderCell extends HeaderCell {

    public StandardHeaderCell(Element element) {
      super(element);
    }

    @Override
    String getLabel() {
      // The header must contain an element with this class; otherwise first() returns null and
      // text() throws.
      return _element.getElementsByClass(HEADER_LABEL_CLASS).first().text();
    }
  }

  /**
   * Represents header of the table cells from the smart header row, which can be one of the rows with the content.
   */
  private class SmartHeaderCell extends HeaderCell {

    public SmartHeaderCell(Element element) {
      super(element);
    }

    @Override
    String getLabel() {
      return _element.getElementsByClass(SMART_HEADER_LABEL_CLASS).first().text();
    }
  }
}
