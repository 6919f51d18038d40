/*
 * Answers queries about a value element of a detail view by walking up the DOM. Label and icon
 * come from a wrapper found on the nearest ancestor with an input-widget class or a matching cell,
 * cached on first use. Value changes go through changeValueIfConfirmed, which runs the setter
 * either through the event spec of an enclosing change attribute or directly. ValuePlaceholder
 * reuses the same wrapper search to decide its visibility.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import org.jsoup.nodes.Element;

/**
 * wrapper for value widgets in a detail view, offering a limited interface
 */
public abstract class SmokeTestValueWidgetBase
  extends SmokeTestSimpleActionWidget
  implements ISmokeTestValueWidget {


  /**
   * Classes that mark an ancestor as an input wrapper; findWrapper tests them at each level before
   * the cell rule.
   */
  private static final List<String> INPUT_WIDGET_CLASSES = ImmutableList.of(
      "gw-InputWidget",
      "gw-TemplateInputWidget",
      "gw-BulletPointTextInputWidget",
      "gw-ButtonInputWidget",
      "gw-FileInputWidget",
      "gw-ContentInputWidget",
      "gw-ToolbarInputWidget",
      "gw-ConfirmPasswordInputWidget",
      "gw-ToolbarRangeInputWidget"
  );

  public static ISmokeTestEditableWidget getValuePlaceholder(final Element element) {
    return new ValuePlaceholder(element);
  }

  /**
   * Null means not yet computed, so the class lookup in isEditable runs once per instance.
   */
  private Boolean _isEditable = null;
  private SmokeTestValueWrapperWidget _wrapper;

  public SmokeTestValueWidgetBase(final Element element) {
    super(element);
  }


  /**
   * Executes the given setter. If the element hierarchy of the changed widget identifies a change
   * action, it is ensured that the action  is executed first and a confirmation dialog is triggered
   * as needed (and the change only executed if confirmed).
   *
   * <p>Important: A call to {@code SmokeTestPage.reflectChangedValue()} is automatically added to
   * the change. All implementations of {@code changeValue()} should therefore use this method.
   */
  protected final void changeValueIfConfirmed(
      final Element changedWidget, final SmokeTestPage page, final Runnable setter) {

    final String changeAttribute = SmokeTestEventSpec.CHANGE_ATTRIBUTE;

    // Wrapping the setter makes reflectChangedValue follow it in both branches below.
    final Runnable setterWithReflection = () -> {
      setter.run();
      page.reflectChangedValue(getElement().id());
    };

    // If no enclosing element carries the change attribute, the setter runs directly with no
    // event.
    final Optional<Element> changeTarget = ElementFind.enclosingWithAttribute(changedWidget,
        changeAttribute);

    if (changeTarget.isPresent()) {
      new SmokeTestEventSpec(this, changeTarget.get(), changeAttribute)
          .execute(page, Optional.of(setterWithReflection));
    } else {
      setterWithReflection.run();
    }
  }

  @Override
  public String getLabel() {
    return getWrapper(getElement()).getLabel();
  }

  @Override
  public String getIcon() {
    return getWrapper(getElement()).getIcon();
  }

  @Override
  public boolean isValueVisible() {
    return true;
  }

  private SmokeTestValueWrapperWidget getWrapper(final Element valueElement) {
    if (_wrapper == null) {
      _wrapper = findWrapper(valueElement);
    }
    return _wrapper;
  }

  private static SmokeTestValueWrapperWidget findWrapper(final Element valueElement) {
    // Starts at the parent, so the value element is never its own wrapper.
    Element search = valueElement.parent();

    while (search != null) {
      if (elementIsInput(search)) {
        return new SmokeTestInputWidget(search);
      }
      // A cell matches by id, e.g. value id "Name" needs cell id "Name_Cell", or by the template
      // cell class; inputs are tested first at each level, so the nearest match wins.
      if (search.id().equals(valueElement.id() + "_Cell") || search.hasClass("gw-TemplateCellWidget")) {
        return new SmokeTestCellWidget(search);
      }
      search = search.parent();
    }
    // Reached after passing the root with no match; getLabel and getIcon pass this on.
    throw new IllegalStateException("Unable to find the ValueWrapper for Value with id " + valueElement.id());
  }

  private static boolean elementIsInput(final Element element) {
    for (String inputClass : INPUT_WIDGET_CLASSES) {
      if (element.hasClass(inputClass)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean displayTextFilter(final Element element) {
    // Text of link, image button and menu icon subtrees is left out of the display text, on top of
    // the base filter.
    return super.displayTextFilter(element) && !isNestedSubMenu(element);
  }

  @Override
  protected Optional<Element> getMenuElement() {
    return Optional.ofNullable(this.getElement().select(".gw-MenuIconWidget").first());
  }
  @Override
  public boolean isEditable() {
    // Computed on the first call and kept, so later class changes on the enclosing ValueWidget are
    // not seen.
    if (_isEditable == null) {
      // Editable if the enclosing ValueWidget carries the gw-editable class
      _isEditable = enclosingElementWithClass("gw-ValueWidget")
          .map(e -> e.hasClass("gw-editable"))
          .orElse(false);
    }
    return _isEditable;
  }

  @Override
  public boolean isDisabled() {
    final Element element = this.getElement();
    // Read-only counts as disabled unless the element is also an action value, e.g. "gw-readonly
    // gw-actionValue" gives false.
    return "true".equals(element.attr("aria-disabled"))
            || (element.hasClass("gw-readonly")
            && !this.getElement().hasClass("gw-actionValue"));
  }

  private boolean isNestedSubMenu(final Element element) {
    return element.hasClass("gw-LinkWidget")
        || element.hasClass("gw-ImageButtonWidget")
        || element.hasClass("gw-MenuIconWidget");
  }

  public static class ValuePlaceholder implements ISmokeTestEditableWidget, ISmokeTestValueContainingWidget {

    private SmokeTestValueWrapperWidget _wrapper;
    private final Element _element;

    public ValuePlaceholder(final Element element) {
      _element = element;
    }

    @Override
    public String getIcon() {
      return null;
    }

    @Override
    public boolean isEditable() {
      return false;
    }

    @Override
    public boolean isPlaceholder() {
      return true;
    }

    @Override
    public String getDisplayText() {
      return "";
    }

    @Override
    public boolean isVisible() {
      // Input-group checkbox values skip the wrapper search and count as invisible.
      if (!hasWrapper()) {
        return false;
      }
      if (_wrapper == null) {
        _wrapper = findWrapper(_element);
      }
      // A template-widget wrapper hides the placeholder even when that wrapper is visible.
      return _wrapper != null && !_wrapper.isTemplateWidget() && _wrapper.isVisible();
    }

    private boolean hasWrapper() {
      return !_element.hasClass("gw-InputGroupCheckboxValueWidget");
    }

    @Override
    public boolean isValueVisible() {
      return false;
    }
  }
}
