// Stand-in for the platform's printer class map: a printer class WidgetXPrinter prints the widget class WidgetX.
package com.elnovio.pl.web.config;

import java.util.HashMap;
import java.util.Map;

public class PlatformPCFPrinterClassMap implements PCFPrinterClassMap {
  private final Map<String, Class> _printersByWidgetName = new HashMap<String, Class>();

  protected void registerPrinterClass(Class printerClass) {
    String name = printerClass.getSimpleName();
    _printersByWidgetName.put(name.endsWith("Printer") ? name.substring(0, name.length() - "Printer".length()) : name, printerClass);
  }

  public Class getPrinterClassForWidgetClass(Class widgetClass) {
    for (Class c = widgetClass; c != null; c = c.getSuperclass()) {
      Class printer = _printersByWidgetName.get(c.getSimpleName());
      if (printer != null) {
        return printer;
      }
    }
    return null;
  }
}
