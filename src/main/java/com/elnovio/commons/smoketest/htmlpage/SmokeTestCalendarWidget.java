/*
 * Calendar widget driven by string commands. setValue turns an "activity:" value, a month-offset
 * value or a priority-filter value into an event parameter and fires the widget's action event.
 * getAltValue lists the activity commands offered by the widget's clickable actions, in the form
 * setValue accepts. Reading the value or the display text is not supported.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Joiner;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

public class SmokeTestCalendarWidget extends SmokeTestWidget implements ISmokeTestSettableWidget {
  /**
   * Captures the token of non-space characters after "action:", which must start at a word
   * boundary.
   */
  private static final Pattern ACTION_PATTERN = Pattern.compile("\\baction:(\\S+)");
  private static final String ACTIVITY_PREFIX = "activity:";
  private static final String MONTH_PREFIX = "monthOffset=";
  private static final String PRIORITY_FILTER_PREFIX = "priorityFilter=";

  protected SmokeTestCalendarWidget(Element element) {
    super(element);
  }

  @Override
  public String getValue() {
    throw notSupported();
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    if (newValue.startsWith(ACTIVITY_PREFIX)) {
      // Strips the prefix, so "activity:abc" sets the activity parameter to "abc".
      fireEventWithParam(page, "activity", newValue.substring(ACTIVITY_PREFIX.length()));
    } else if (newValue.startsWith(MONTH_PREFIX) || newValue.startsWith(PRIORITY_FILTER_PREFIX)) {
      // Passes the whole value, prefix included; for example, "monthOffset=1" becomes the calendar
      // parameter.
      fireEventWithParam(page, "calendar", newValue);
    } else {
      throw new UnsupportedOperationException("Unexpected value '" + newValue + "' for calendar widget");
    }
  }

  @Override
  public String getAltValue() {
    Set<String> values = new LinkedHashSet<>();
    for (Element actionElement : getElement().select("[data-gw-click^=calendar.action]")) {
      Matcher matcher = ACTION_PATTERN.matcher(actionElement.attr("data-gw-click"));
      if (matcher.find()) {
        values.add(ACTIVITY_PREFIX + matcher.group(1));
      }
    }
    // Drops duplicates, keeps first-seen order and joins with ';', for example
    // "activity:a;activity:b". If no element matches, the result is an empty string.
    return Joiner.on(';').join(values);
  }

  @Override
  public String getDisplayText() {
    throw notSupported();
  }

  protected void fireEventWithParam(SmokeTestPage page, String paramName, String paramValue) {
    // Sets the parameter before firing the event on the widget id plus "_act", so the event is
    // sent with it.
    page.setEventParam(paramName, paramValue);
    page.fireEvent(getElement().id() + "_act", null);
  }
}
