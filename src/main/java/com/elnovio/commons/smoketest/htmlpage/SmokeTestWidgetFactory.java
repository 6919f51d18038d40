package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Maps the elements of a page to the widget classes that drive them. A widget's element carries
 * the widget's CSS class, "gw-" and the widget name, such as gw-TextValueWidget or
 * gw-MessagesWidget; the first such class found in {@link #WIDGETS_BY_CLASS} decides. Links, tabs
 * and menu items are actions, menu containers when they hold a submenu. Any other value widget is
 * a text value, and any other widget is read-only.
 */
public class SmokeTestWidgetFactory {

  /**
   * ImmutableMap.builder throws at class load on a duplicate key, so each CSS class maps to
   * exactly one constructor. Several classes may share a constructor, as the two button classes
   * and the two unsaved work item classes do.
   */
  private static final Map<String, Function<Element, ISmokeTestWidget>> WIDGETS_BY_CLASS =
      ImmutableMap.<String, Function<Element, ISmokeTestWidget>>builder()
          .put("gw-TextValueWidget", SmokeTestSimpleValueWidget::new)
          .put("gw-TextAreaValueWidget", SmokeTestTextAreaValueWidget::new)
          .put("gw-HiddenValueWidget", SmokeTestHiddenValueWidget::new)
          .put("gw-RangeValueWidget", SmokeTestSelectWidget::new)
          .put("gw-RangeRadioValueWidget", SmokeTestRangeRadioValueWidget::new)
          .put("gw-BooleanValueWidget", SmokeTestBooleanValueWidget::new)
          .put("gw-CheckboxGroupRangeValueWidget", SmokeTestCheckboxGroupRangeValueWidget::new)
          .put("gw-CheckBoxValueWidget", SmokeTestSingleCheckBoxWidget::new)
          .put("gw-InputGroupCheckboxValueWidget", SmokeTestInputGroupCheckboxWidget::new)
          .put("gw-RadioButtonValueWidget", SmokeTestSingleRadioButtonWidget::new)
          .put("gw-DateValueWidget", SmokeTestDateValueWidget::new)
          .put("gw-DateCriterionChoiceValueWidget", SmokeTestDateCriterionChoiceValueWidget::new)
          .put("gw-CurrencyValueWidget", SmokeTestCurrencyValueWidget::new)
          .put("gw-SumValueWidget", SmokeTestSumValueWidget::new)
          .put("gw-PrivacyValueWidget", SmokeTestPrivacyValueWidget::new)
          .put("gw-FileValueWidget", SmokeTestFileValueWidget::new)
          .put("gw-NoteBodyValueWidget", SmokeTestNoteBodyValueWidget::new)
          .put("gw-PickerWidget", SmokeTestPickerWidget::new)
          .put("gw-ProgressValueWidget", SmokeTestProgressValueWidget::new)
          .put("gw-BarValueWidget", SmokeTestBarValueWidget::new)
          .put("gw-PagingWidget", SmokeTestPagingWidget::new)
          .put("gw-ButtonValueWidget", SmokeTestButtonValueWidget::new)
          .put("gw-QuickjumpWidget", SmokeTestQuickJumpWidget::new)
          .put("gw-CalendarWidget", SmokeTestCalendarWidget::new)
          .put("gw-HeaderCellValueWidget", SmokeTestHeaderCellValueWidget::new)
          .put("gw-HeaderCellFilterValueWidget", SmokeTestHeaderCellFilterValueWidget::new)
          .put("gw-FooterCellValueWidget", SmokeTestFooterCellValueWidget::new)
          .put("gw-IteratorPagingWidget", SmokeTestIteratorPagingWidget::new)
          .put("gw-RowTreeExpansionWidget", SmokeTestRowTreeExpansionWidget::new)
          .put("gw-TreeView--node", SmokeTestTreeNodeWidget::new)
          .put("gw-ViewDetailRow", SmokeTestViewDetailRow::new)
          .put("gw-DetailViewWidget", SmokeTestDetailViewWidget::new)
          .put("gw-MessagesWidget", SmokeTestMessagesWidget::new)
          .put("gw-BadgeWidget", SmokeTestBadgeWidget::new)
          .put("gw-PerformanceIndicatorWidget", SmokeTestPerformanceIndicatorWidget::new)
          .put("gw-TileWidget", SmokeTestTileWidget::new)
          .put("gw-AlertBarWidget", SmokeTestAlertBarWidget::new)
          .put("gw-SystemAlertBarElementWidget", SmokeTestSystemAlertBarElementWidget::new)
          .put("gw-InfoBarElementWidget", SmokeTestInfoBarElementWidget::new)
          .put("gw-CardTabWidget", SmokeTestCardTabWidget::new)
          .put("gw-HiddenLinkWidget", SmokeTestHiddenLinkWidget::new)
          .put("gw-ButtonWidget", SmokeTestFlaggedActionWidget::new)
          .put("gw-ToolbarButtonWidget", SmokeTestFlaggedActionWidget::new)
          .put("gw-TabBarUnsavedWorkWidget", SmokeTestTabBarUnsavedWorkWidget::new)
          .put("gw-TabBarUnsavedWorkWidget-group", SmokeTestTabBarUnsavedWorkItem::new)
          .put("gw-TabBarUnsavedWorkWidget-item", SmokeTestTabBarUnsavedWorkItem::new)
          .build();

  /**
   * These are checked only after the map finds no class, so a mapped class on the same element
   * takes precedence.
   */
  private static final List<String> ACTION_CLASSES = ImmutableList.of(
      "gw-LinkWidget", "gw-TabWidget", "gw-MenuItemWidget", "gw-ImageButtonWidget", "gw-MenuIconWidget");

  /**
   * @return the widget for the element, or null when the element is no widget
   */
  public static ISmokeTestWidget createWidget(Element element) {
    // A placeholder stands for an entry or value that is not there yet.
    if (element.hasClass("gw-placeholder")) {
      // A placeholder value widget gets a value placeholder and any other placeholder gets the
      // shared constant. The class map is not consulted.
      return element.hasClass("gw-ValueWidget")
          ? SmokeTestValueWidgetBase.getValuePlaceholder(element)
          : ISmokeTestWidget.PLACEHOLDER;
    }
    // jsoup returns the classes in attribute order, so when an element has two mapped classes the
    // one listed first decides.
    for (String cssClass : element.classNames()) {
      Function<Element, ISmokeTestWidget> constructor = WIDGETS_BY_CLASS.get(cssClass);
      if (constructor != null) {
        return constructor.apply(element);
      }
    }
    if (ACTION_CLASSES.stream().anyMatch(element::hasClass)) {
      // Only a direct child with gw-subMenu makes a menu container. A submenu nested deeper does
      // not.
      return element.select("> .gw-subMenu").isEmpty()
          ? new SmokeTestSimpleActionWidget(element)
          : new SmokeTestMenuContainerActionWidget(element);
    }
    // A value widget with no mapped class falls back to a plain text value.
    if (element.hasClass("gw-ValueWidget")) {
      return new SmokeTestSimpleValueWidget(element);
    }
    // Any remaining class of the form gw-...Widget gives a read-only widget. An element whose gw-
    // classes end otherwise, such as gw-TreeView alone, is no widget.
    if (element.classNames().stream().anyMatch(c -> c.startsWith("gw-") && c.endsWith("Widget"))) {
      return new SmokeTestReadOnlyWidget(element);
    }
    // Null means the element is no widget, and callers must check for it.
    return null;
  }

  /**
   * For an id that no element of the document carries: when the id lies within a placeholder, such
   * as an iterator entry that is not filled yet ("LV-3-Name" within the placeholder "LV-3"), the
   * widget is a placeholder; otherwise there is none.
   */
  public static ISmokeTestWidget createSpecialWidget(Document document, String id) {
    // Tries ever shorter prefixes that end before a dash, longest first: for "LV-3-Name" it looks
    // up "LV-3", then "LV". The end > 0 test stops before an empty prefix when the id starts with
    // a dash.
    for (int end = id.lastIndexOf('-'); end > 0; end = id.lastIndexOf('-', end - 1)) {
      Element enclosing = document.getElementById(id.substring(0, end));
      if (enclosing != null) {
        // The longest prefix that names an element decides. Shorter prefixes are not tried, even
        // when that element lies in no placeholder.
        return ElementFind.enclosingWithClass(enclosing, "gw-placeholder").isPresent() ? ISmokeTestWidget.PLACEHOLDER : null;
      }
    }
    // Reached when the id has no dash or no prefix names an element.
    return null;
  }
}
