/*
 * Base for checkbox and radio widgets built on the first input of a given type inside the widget.
 * The input's checked attribute is the value. A click either goes through the widget's clickable
 * element, with the new state applied as a pending action, or sets the value directly when nothing
 * clickable exists. Subclasses choose the state a click produces and may react once the value
 * becomes true.
 */
package com.elnovio.commons.smoketest.htmlpage;

import java.util.Optional;

import org.jsoup.nodes.Element;

public abstract class SmokeTestSimpleBooleanWidget extends SmokeTestValueWidgetBase
    implements ISmokeTestValueWidget {

  private Element _input;

  protected SmokeTestSimpleBooleanWidget(Element element, String inputType) {
    super(element);
    _input = element.select("input[type=" + inputType + "]").first();
  }

  protected abstract boolean newValueAfterClick();

  /**
   * Default no-op hook, run only when the input becomes checked.
   */
  protected void afterValueSetToTrue(Element input) {
  }

  @Override
  public void click(SmokeTestPage page) {
    if (_input == null) {
      // Weird widget that has no input
      super.click(page);
    } else {
      Optional<Element> clickable = findClickable();
      // Computed before the event runs, so a toggle is based on the state before the click.
      boolean newValue = newValueAfterClick();

      if (clickable.isPresent()) {
        // Widget is editable and has clickable children. Use default event firing strategy
        executeClickable(clickable.get(), page,
            Optional.of(() -> setValueInternal(newValue)));
      } else {
        // Widget is editable but has no clickable children. Just toggle it
        setValue(page, String.valueOf(newValue));
      }
    }
  }

  @Override
  protected String actionAttribute() {
    return "data-gw-change";
  }

  @Override
  public String getValue() {
    // Gives "true" or "false". Without an input it is "true" whenever the display text is
    // non-empty.
    return String.valueOf(isChecked());
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    if (_input != null) {
      // Boolean.valueOf gives false for null and for any text other than "true" in any case.
      changeValueIfConfirmed(_input, page, () -> setValueInternal(Boolean.valueOf(newValue)));
    } else {
      // Weird widget that has no input
      throw new IllegalStateException("Cannot set value of radio button or check box when it is not editable");
    }
  }

  @Override
  public boolean isEditable() {
    return _input != null;
  }

  private void setValueInternal(boolean newValue) {
    if (_input == null) {
      throw new IllegalStateException("Cannot set value of radio button or check box when it is not editable");
    }

    // true adds the boolean checked attribute; false removes it.
    _input.attr("checked", newValue);

    if (newValue) {
      afterValueSetToTrue(_input);
    }
  }

  protected final boolean isChecked() {
    return _input != null ? _input.hasAttr("checked") : !getDisplayText().isEmpty();
  }
}
