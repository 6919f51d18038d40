/*
 * Reads and writes a date/time widget through four optional child inputs (date, time, AM/PM, era),
 * each looked up once by CSS class in the constructor. With neither a date nor a time input the
 * widget is read-only: getters fall back to the inherited display text and setValue throws.
 * Otherwise setValue strips a meridian label and an era name from the new text, splits the rest on
 * spaces and passes the pieces to the date, time or combined setter, each writing inside
 * changeValueIfConfirmed. Getters rebuild text in the order era, date, time, meridian.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Strings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class SmokeTestDateValueWidget extends SmokeTestValueWidgetBase {
  private final Element _dateInput;
  private final Element _timeInput;
  private final Element _ampmInput;
  private final Element _eraInput;

  public SmokeTestDateValueWidget(Element element) {
    super(element);

    this._dateInput = element.select(".gw-DateValueWidget--dateInput").first();
    this._timeInput = element.select(".gw-DateValueWidget--timeInput").first();
    this._ampmInput = element.select(".gw-DateValueWidget--ampm").first();
    this._eraInput = element.select(".gw-DateValueWidget--era").first();
  }

  /**
   * Only the date and time inputs decide this; an AM/PM or era input alone does not make the
   * widget editable.
   */
  private boolean isReadOnlyMode() {
    return _dateInput == null && _timeInput == null;
  }

  public boolean hasTime() {
    return _timeInput != null;
  }

  public boolean hasDate() {
    return _dateInput != null;
  }

  public boolean isUseJapaneseImperial() {
    return _eraInput != null;
  }

  public void clearValue(SmokeTestPage page) {
    // Two empty strings clear the date and time parts, while the empty meridian and era are
    // skipped by their setters, so those selectors keep their current value.
    String[] arr = new String[]{"", ""};
    if (hasDate() && hasTime()) {
      setDateTimeInputValue(arr, page, "", "");
    } else if (hasDate()) {
      setDateInputValue(arr, page, "");
    } else {
      setTimeInputValue(arr, page, "");
    }
  }

  public boolean is12HourTime() {
    return _ampmInput != null;
  }

  public String getTimeValue() {
    return isReadOnlyMode()
            ? super.getDisplayText()
            : getTimeValueFromInputs();
  }

  public String getDateValue() {
    return isReadOnlyMode()
            ? super.getDisplayText()
            : getDateValueFromInput();
  }

  public String getDateTimeValue() {
    return isReadOnlyMode()
            ? super.getDisplayText()
            : getDateTimeValueFromInputs();
  }

  @Override
  public String getValue() {
    return isReadOnlyMode()
            ? super.getDisplayText()
            : getValueFromInputs();
  }

  @Override
  public String getDisplayText() {
    return isReadOnlyMode()
            ? super.getDisplayText()
            : getValueFromInputs();
  }

  /**
   * All three typed setters delegate to setValue, so the inputs filled depend on which inputs the
   * widget has, not on which setter was called.
   */
  public void setDateTimeValue(SmokeTestPage page, String newValue) {
    setValue(page, newValue);
  }

  public void setDateValue(SmokeTestPage page, String newValue) {
    setValue(page, newValue);
  }

  public void setTimeValue(SmokeTestPage page, String newValue) {
    setValue(page, newValue);
  }

  private void setTimeInputValue(String[] arr, SmokeTestPage page, String meridianVal) {
    // Only the first token is used; for a time-only widget, extra space-separated tokens are
    // dropped, and an empty array clears the time.
    final String timeVal = arr.length > 0 ? arr[0] : "";
    changeValueIfConfirmed(_timeInput, page, () -> {
      _timeInput.val(timeVal);
      setMeridianValue(meridianVal);
    });
  }

  private void setDateInputValue(String[] arr, SmokeTestPage page, String eraVal) {
    final String dateVal = arr.length > 0 ? arr[0] : "";
    changeValueIfConfirmed(_dateInput, page, () -> {
      _dateInput.val(dateVal);
      setEraValue(eraVal);
    });
  }

  private void setDateTimeInputValue(String[] arr, SmokeTestPage page, String meridianVal, String eraVal) {
    final String dateVal;
    final String timeVal;
    // Missing pieces become empty, so a value with only a date token leaves the time input
    // cleared.
    if (arr.length == 0) {
      dateVal = "";
      timeVal = "";
    } else if (arr.length == 1) {
      dateVal = arr[0];
      timeVal = "";
    } else {
      dateVal = arr[0];
      timeVal = arr[1];
    }
    // The confirmation check is tied to the date input, although the action also writes time,
    // meridian and era.
    changeValueIfConfirmed(_dateInput, page, () -> {
      _dateInput.val(dateVal);
      _timeInput.val(timeVal);
      setMeridianValue(meridianVal);
      setEraValue(eraVal);
    });
  }

  private void setEraValue(String val) {
    // Null or empty means no change, so the era selector is never cleared through this path.
    if (Strings.isNullOrEmpty(val)) return;

    if (isUseJapaneseImperial()) {
      _eraInput.val(val);
    }
  }

  private void setMeridianValue(String val) {
    if (Strings.isNullOrEmpty(val)) return;

    if (is12HourTime()) {
      _ampmInput.val(val);
    }
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    boolean hasDate = _dateInput != null;
    boolean hasTime = _timeInput != null;

    if (isReadOnlyMode()) {
      throw new IllegalStateException("Cannot set value when widget is not editable");
    }

    String finalValue;
    String possibleMeridianValue = "";
    if (is12HourTime()) {
      // The page's gw-amPmInfo element lists the two meridian labels joined by "++". The first
      // label found as a substring of newValue is removed and kept; with labels AM and PM, "10:30
      // PM" becomes "10:30" with meridian PM.
      String[] ampmStrings = page.getById("gw-amPmInfo").attr("data-gw-info").split("\\+\\+");
      String option1 = ampmStrings[0];
      String option2 = ampmStrings[1];
      if (newValue.contains(option1)) {
        finalValue = newValue.replace(option1, "").trim();
        possibleMeridianValue = option1;
      } else if (newValue.contains(option2)) {
        finalValue = newValue.replace(option2, "").trim();
        possibleMeridianValue = option2;
      } else {
        finalValue = newValue;
      }
    } else {
      finalValue = newValue;
    }

    String possibleEraValue = null;
    if (isUseJapaneseImperial()) {
      // Era names come from the name field of each object in the JSON array on gw-eraInfo. The
      // search runs on newValue, but the first match is removed from finalValue, which has already
      // lost its meridian.
      JSONArray eraInfos = new JSONArray(page.getById("gw-eraInfo").attr("data-gw-info"));
      for (int i = 0; i < eraInfos.length(); i++) {
        JSONObject eraInfoParsed = (JSONObject) eraInfos.get(i);
        String eraName = eraInfoParsed.get("name").toString();
        if (newValue.contains(eraName)) {
          possibleEraValue = eraName;
          finalValue = finalValue.replace(possibleEraValue, "").trim();
          break;
        }
      }
    }
    // The date token comes first and the time token second, matching the order the combined setter
    // reads.
    String[] arr = finalValue.split(" ");

    if (hasDate && hasTime) {
      setDateTimeInputValue(arr, page, possibleMeridianValue, possibleEraValue);
    } else if (hasDate) {
      setDateInputValue(arr, page, possibleEraValue);
    } else if (hasTime) {
      setTimeInputValue(arr, page, possibleMeridianValue);
    }
  }

  @Override
  public boolean isEditable() {
    return !isReadOnlyMode();
  }

  private String getValueFromInputs() {
    if (hasTime() && hasDate()) {
      return getDateTimeValueFromInputs();
    } else if (hasDate()) {
      return getDateValueFromInput();
    } else {
      return getTimeValueFromInputs();
    }
  }

  private String getDateTimeValueFromInputs() {
    // trim removes the joining space when either part is empty.
    return (getDateValueFromInput() + ' ' + getTimeValueFromInputs()).trim();
  }

  private String getDateValueFromInput() {
    if (!hasDate()) return "";
    String dateValue = _dateInput.val();
    // An empty or null date is returned as is, so no era prefix is attached to a blank date.
    if (Strings.isNullOrEmpty(dateValue)) return dateValue;

    // if Japanese imperial is used, prefix date with era
    if (isUseJapaneseImperial()) {
      dateValue = _eraInput.val() + " " + dateValue;
    }
    return dateValue;
  }

  private String getTimeValueFromInputs() {

    // Without a time input a fixed midnight string is returned, so getDateTimeValue on a date-only
    // widget yields the date followed by 00:00 or 12:00 AM.
    if (!hasTime()) {
      if (is12HourTime()) {
        return "12:00 AM";
      } else {
        return "00:00";
      }
    }
    String time = _timeInput.val();
    // The meridian is appended only to a non-empty time, so a cleared time reads back as empty.
    if (is12HourTime() && !time.isEmpty()) {
      time = time + ' ' + _ampmInput.val();
    }
    return time;
  }

}
