/*
 * Static test helpers. They build a ScreenWidget or VerbatimWidget with a set id, attach message
 * widgets to a parent widget, and assert that an iterator yields every element of an expected
 * array.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidgetConfig;
import com.elnovio.pl.web.panel.VerbatimWidget;
import com.elnovio.pl.web.panel.VerbatimWidgetConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public class WidgetCreateUtil {
  public static void assertIteratorMatchesArray(Iterator it, Object[] array) {
    // The array is copied into an ArrayList because the fixed-size list from Arrays.asList would
    // throw on remove.
    List list = new ArrayList<Object>(Arrays.asList(array));
    while (it.hasNext()) {
      // Only the first equal element is removed, and extra elements from the iterator are ignored.
      // So for array [a, a] and iterator [a, b], one a is left and the assert fails, but iterator
      // [a, a, b] passes.
      list.remove(it.next());
    }
    Assert.assertEquals("Should not have any remaining elements in expected list!", 0, list.size());
  }

  public static VerbatimWidget makeMessageWidget(String id) {
    VerbatimWidget label = new VerbatimWidget(new VerbatimWidgetConfig());
    label.setId(id);
    return label;
  }

  public static VerbatimWidget addNewMessageWidgetToWidget(Widget widget, String id) {
    VerbatimWidget label = makeMessageWidget(id);
    widget.add((PCFElement) label);
    return label;
  }

  /**
   * The screen is never returned. The caller gets only the child, whose id is "1", added to a
   * screen whose id is "WidgetTest".
   */
  public static VerbatimWidget makeScreenWidgetWithOneChildAndReturnChild() {
    ScreenWidget screen = makeScreenWidget();
    VerbatimWidget label = makeMessageWidget("1");
    screen.add((PCFElement) label);
    return label;
  }

  public static ScreenWidget makeScreenWidget() {
    ScreenWidget screen = new ScreenWidget(new ScreenWidgetConfig());
    screen.setId("WidgetTest");
    return screen;
  }
}
