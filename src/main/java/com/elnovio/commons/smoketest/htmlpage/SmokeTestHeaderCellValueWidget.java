package com.elnovio.commons.smoketest.htmlpage;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Represents header cell in a list view
 */
public class SmokeTestHeaderCellValueWidget extends SmokeTestSimpleActionWidget implements ISmokeTestValueWidget {

  public SmokeTestHeaderCellValueWidget(Element element) {
    super(element);
  }

  @Override
  void executeWidgetEvent(SmokeTestPage page, SmokeTestEventSpec eventSpec) {
    // special handling for header actions, which are submitted through the shared header input
    if (eventSpec.getEventType().equals("gwListView.headerAction")) {
      // The shared header input is renamed to the target id and given the action only while the
      // event fires, then restored, so later submissions do not carry a stale header action.
      Element headerInput = page.getById("gw-util--headers");
      // set the name so the header action is submitted under the target id
      headerInput.attr("name", eventSpec.targetId());
      String headerAction = eventSpec.arg("act")
          .orElseThrow(() -> new IllegalStateException("No act: parameter for ListView.headerAction"));
      headerInput.val(headerAction);
      eventSpec.fireEvent(page);
      // Restoring the name and clearing the value must follow fireEvent; skipping it would resend
      // this action with the next event.
      headerInput.attr("name", "gw-util--headers");
      headerInput.val("");
    } else {
      super.executeWidgetEvent(page, eventSpec);
    }
  }

  /**
   * The "value" of the header link is the same as the label, and also visible within the cell
   */
  @Override
  public String getValue() {
    Element elem = getElement();
    Elements headerIconElems = elem.getElementsByClass("gw-header--icon");
    // A cell with no header icon element has the empty string as value and label.
    if (headerIconElems.size() > 0) {
      return headerIconElems.first().text();
    }
    return "";
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    throw new UnsupportedOperationException("Can not set value of header cell");
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public boolean isValueVisible() {
    return true;
  }

  @Override
  public String getLabel() {
    return getValue();
  }

  @Override
  public String getAltValue() {
    Element elem = getElement();
    return elem.attr("data-gw-tooltip");
  }

  private static final Pattern TEXT_INSIDE_QUOTES = Pattern.compile("'(.*)'");
  @Override
  public String getIcon() {
    Element elem = getElement();
    Elements iconDivs = elem.getElementsByClass("gw-icon");
    // Assumes at least one icon element; the first quoted text in its style is returned, e.g.
    // "url('a.png')" gives "a.png", and no quotes gives "".
    String iconStyle = iconDivs.first().attr("style");
    Matcher m = TEXT_INSIDE_QUOTES.matcher(iconStyle);
    if (m.find()) {
      return m.group(1);
    }
    return "";
  }

  /**
   * Header cells are clickable when they have a click action
   */
  @Override
  protected Optional<Element> findClickable() {
    // Only the cell element itself is checked; a click action on a child does not make the header
    // clickable.
    return Optional.ofNullable(getElement())
        .filter(el -> el.hasAttr("data-gw-click"));
  }

  /**
   * We want the default HTML text filtering applied, but filter out the dragger, which we don't want
   * to consider as part of the value
   */
  @Override
  protected boolean displayTextFilter(Element element) {
    // Text inside the drag handle is excluded from the display text, on top of the inherited
    // filtering.
    return super.displayTextFilter(element) &&
        !element.hasClass("gw-dragContainer");
  }
}
