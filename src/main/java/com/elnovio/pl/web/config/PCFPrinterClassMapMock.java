/*
 * Printer class map for tests that maps WidgetMock to WidgetPrinterMock and otherwise defers to
 * the platform map; init installs a new instance in PLDependencies.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.print.WidgetPrinterMock;
import com.elnovio.pl.web.widget.WidgetMock;

public class PCFPrinterClassMapMock extends PlatformPCFPrinterClassMap {

  public static void init() {
    PLDependencies.setPCFPrinterClassMap(new PCFPrinterClassMapMock());
  }

  public void addPrinterClass(Class printerClass) {
    registerPrinterClass(printerClass);
  }

  public Class getPrinterClassForWidgetClass(Class widgetClass) {
    // The check is by class identity, so a subclass of WidgetMock falls through to the platform
    // lookup.
    if (widgetClass == WidgetMock.class) {
      return WidgetPrinterMock.class;
    }
    return super.getPrinterClassForWidgetClass(widgetClass);
  }

}
