/*
 * Builds small jsoup documents and checks the smoke-test widget classes against them: which class
 * SmokeTestWidgetFactory creates for each element of the shared page, how createSpecialWidget
 * resolves placeholders and ids with suffixes, and a few helpers of single widgets. All checks
 * work on parsed HTML only; the two SmokeTestPage instances get null for most constructor
 * arguments and, where one is needed, a function that returns a fixed JSON reply.
 */
package com.elnovio.commons.smoketest.htmlpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gw.api.web.color.GWColor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;

/**
 * The factory picks the widget class from the element's widget CSS class, with the fallbacks for
 * actions, values, other widgets, placeholders and plain elements.
 */
public class SmokeTestWidgetFactoryTest {
  /**
   * One element per case, each found by id; the widget CSS classes decide the mapping, and the
   * LV-3 entries carry gw-placeholder.
   */
  private final Document _page = Jsoup.parse(
      "<div id='text' class='gw-ValueWidget gw-TextValueWidget gw-editable'><input name='text'></div>"
      + "<div id='select' class='gw-ValueWidget gw-RangeValueWidget'><select name='select'></select></div>"
      + "<div id='value' class='gw-ValueWidget gw-SomeOtherValueWidget'>1</div>"
      + "<div id='msgs' class='gw-MessagesWidget'></div>"
      + "<div id='button' class='gw-ButtonWidget'><div class='gw-action--inner' data-gw-click='fireEvent'></div></div>"
      + "<div id='link' class='gw-LinkWidget'><div data-gw-click='fireEvent'></div></div>"
      + "<div id='menu' class='gw-LinkWidget'><div class='gw-subMenu'></div></div>"
      + "<div id='screen' class='gw-ScreenWidget'></div>"
      + "<div id='plain'></div>"
      + "<div id='LV-3' class='gw-placeholder'><div id='LV-3-Name' class='gw-ValueWidget gw-placeholder'></div></div>");

  @Test
  public void mapsElementsToWidgetClasses() {
    assertEquals(SmokeTestSimpleValueWidget.class, widget("text").getClass());
    assertEquals(SmokeTestSelectWidget.class, widget("select").getClass());
    // A ValueWidget with any other widget class, here gw-SomeOtherValueWidget, still becomes the
    // simple value widget.
    assertEquals(SmokeTestSimpleValueWidget.class, widget("value").getClass());
    assertEquals(SmokeTestMessagesWidget.class, widget("msgs").getClass());
    assertEquals(SmokeTestFlaggedActionWidget.class, widget("button").getClass());
    assertEquals(SmokeTestSimpleActionWidget.class, widget("link").getClass());
    // A LinkWidget holding a gw-subMenu maps to the menu container, not to the simple action
    // widget of the plain link.
    assertEquals(SmokeTestMenuContainerActionWidget.class, widget("menu").getClass());
    // ScreenWidget maps to the read-only widget, and the div with no class gives null.
    assertEquals(SmokeTestReadOnlyWidget.class, widget("screen").getClass());
    assertNull(widget("plain"));
  }

  @Test
  public void placeholdersStandForEntriesNotFilledYet() {
    // A placeholder container yields the shared PLACEHOLDER constant, while a placeholder value
    // widget gets its own ValuePlaceholder instance.
    assertSame(ISmokeTestWidget.PLACEHOLDER, widget("LV-3"));
    assertEquals(SmokeTestValueWidgetBase.ValuePlaceholder.class, widget("LV-3-Name").getClass());
    // LV-3-Name-Cell resolves to PLACEHOLDER though no element has that id, while screen-Missing
    // and Missing both give null, even though screen exists.
    assertSame(ISmokeTestWidget.PLACEHOLDER, SmokeTestWidgetFactory.createSpecialWidget(_page, "LV-3-Name-Cell"));
    assertNull(SmokeTestWidgetFactory.createSpecialWidget(_page, "screen-Missing"));
    assertNull(SmokeTestWidgetFactory.createSpecialWidget(_page, "Missing"));
  }

  @Test
  public void styleValuesAndInlineColorsMatchWholePropertyNames() {
    Element styled = Jsoup.parse("<div style='background-color:red; color: blue'></div>").body().child(0);
    // Only the whole property name color matches, not the color inside background-color, so blue
    // is returned.
    assertEquals("blue", ((SmokeTestWidget) widget("value")).getStyleValue("color", styled));
    // An empty anonymous class, so only the interface's default methods run.
    ISmokeTestCustomColorWidget colors = new ISmokeTestCustomColorWidget() {};
    // Red is the background-color, not the color, so only the second check holds.
    assertFalse(colors.hasColor(styled, "color", new GWColor(null, "red")));
    assertTrue(colors.hasColor(styled, "background-color", new GWColor(null, "red")));
  }

  private ISmokeTestWidget widget(String id) {
    return SmokeTestWidgetFactory.createWidget(_page.getElementById(id));
  }

  @Test
  public void sumReflectionReplacesTheShownSum() {
    Document doc = Jsoup.parse("<form id='gw-root-form'><div id='cell' class='gw-ValueWidget gw-TextValueWidget gw-editable'><input name='cell' value='2'></div>"
        + "<div id='sum' class='gw-ValueWidget'><div class='gw-vw--value'>0</div></div></form>");
    // The reply function ignores the JSON it is sent and always answers ready with sum 2.
    SmokeTestPage page = new SmokeTestPage(doc, null, null, null, null, json -> "{\"ready\":true,\"sum\":\"2\"}");
    // Given the cell and sum ids, updateValue replaces the 0 shown in the sum's gw-vw--value with
    // the 2 from the reply.
    new SmokeTestPageSumReflectionHelper(page, json -> "{\"ready\":true,\"sum\":\"2\"}").updateValue("cell", "sum");
    assertEquals("2", doc.getElementById("sum").selectFirst(".gw-vw--value").text());
  }

  @Test
  public void inputLeftAtItsMaskReadsAsEmpty() {
    // The input value equals the mask ___-__ exactly, so once the trailing mask characters are
    // removed nothing is left.
    Element input = Jsoup.parse("<div class='gw-ValueWidget' data-gw-input-mask='___-__'><input value='___-__'></div>").selectFirst("input");
    assertEquals("", SmokeTestSimpleValueWidget.inputValueWithTrailingMaskCharactersRemoved(input));
  }

  @Test
  public void radioButtonWidgetSetsItsRadioInput() {
    Element radio = Jsoup.parse("<div class='gw-ValueWidget gw-RadioButtonValueWidget'><input type='radio' name='r'></div>").selectFirst("div");
    // The div holds a radio input, and the widget built on it reports itself editable.
    assertTrue(new SmokeTestSingleRadioButtonWidget(radio).isEditable());
  }

  @Test
  public void treeNodeCountsOnlyItsDirectChildren() {
    // The rows are flat and the ids encode depth: node 1 has the children 1-1 and 1-2, while 1-1-1
    // is a grandchild and is not counted, which gives 2.
    Document doc = Jsoup.parse("<table id='tv' class='gw-TreeViewWidget'><tr><td id='1' class='gw-TreeView--node'></td></tr>"
        + "<tr><td id='1-1'></td></tr><tr><td id='1-1-1'></td></tr><tr><td id='1-2'></td></tr></table>");
    SmokeTestPage page = new SmokeTestPage(doc, null, null, null, null, null);
    assertEquals(2, new SmokeTestTreeNodeWidget(doc.getElementById("1")).getNumChildren(page));
  }
}
