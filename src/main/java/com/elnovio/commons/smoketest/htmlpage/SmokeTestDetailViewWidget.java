package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestDetailViewWidget extends SmokeTestReadOnlyWidget {

  protected SmokeTestDetailViewWidget(Element element) {
    super(element);
  }

  /**
   * Returns true IFF this detail view is rendering its contents using a table
   */
  public boolean isTableLayoutDV() {
    Element elem = getElement();
    return elem.hasClass("gw-isLayoutTable");
  }
  
  /**
   * Returns the number of detail view table rows
   *
   * @note Only supported for table layout detail views.
   */
  public int getNumTableRows() {
    // Rows are counted only for table layouts, and any descendant with the row class is included.
    if (isTableLayoutDV()) {
      final String DetailViewTableRowClass = "gw-tableLayout--table--row";
      Elements detailViewTableRows = getElement().getElementsByClass(DetailViewTableRowClass);
      return detailViewTableRows.size();
    } else {
      throw new UnsupportedOperationException("Only support getting rows for table layout at the moment.");
    }
  }
}
