// Stand-in for the platform's map of widget classes to the classes that print them.
package com.elnovio.pl.web.config;

public interface PCFPrinterClassMap {
  Class getPrinterClassForWidgetClass(Class widgetClass);
}
