/*
 * Drives a list paging control through its single text input, from which the current page and the
 * total entry count are read, while the page count comes from the label after the input. Changing
 * page writes the new value into both this input and the page's shared gw-paging input, then fires
 * this widget's event.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestIteratorPagingWidget extends SmokeTestWidget {

  public SmokeTestIteratorPagingWidget(Element element) {
    super(element);
  }

  public String getCurrentPage() {
    return getInput().val();
  }

  public void setCurrentPage(SmokeTestPage page, String value) {
    getInput().val(value);
    // the shared paging input is submitted under this widget's id while the event fires
    Element pagingInfo = page.getById("gw-paging");
    pagingInfo.val(value);
    // Naming the shared input with this widget's id makes it submit as this widget's value; the
    // name is removed after firing so the input drops back to having none.
    pagingInfo.attr("name", getElement().id());
    page.fireEvent(getElement().id(), null);
    pagingInfo.removeAttr("name");
  }

  public int getNumPages() {
    Elements totalLabelDiv = getElement().select("div.gw-paging--label-post");
    if (totalLabelDiv.isEmpty()) {
      throw new IllegalStateException("No page count found in paging control");
    }
    try {
      // The label's whole text must be a plain integer; any extra characters end in an
      // IllegalStateException carrying the parse failure.
      return Integer.parseInt(totalLabelDiv.first().text());
    } catch (NumberFormatException e) {
      throw new IllegalStateException("Invalid page count in paging control", e);
    }
  }

  public boolean isDisabled() {
    return false;
  }

  public int getTotalEntryCount() {
    try {
      return Integer.parseInt(getInput().attr("data-gw-total-entries"));
    } catch (NumberFormatException e) {
      throw new IllegalStateException("Invalid total entry count in paging control", e);
    }
  }

  private Element getInput() {
    Elements inputs = getElement().select("input");
    // Both zero and several inputs fail here, so the getters only ever read a control's one input.
    if (inputs.size() != 1) {
      throw new IllegalStateException("Did not find paging input in paging control");
    }
    return inputs.first();
  }
}
