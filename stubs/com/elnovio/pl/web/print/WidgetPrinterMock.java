// Stand-in for the platform's test printer of widgets (named by class only).
package com.elnovio.pl.web.print;

public class WidgetPrinterMock {
}
