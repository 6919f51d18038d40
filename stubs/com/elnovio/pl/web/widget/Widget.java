// Stand-in for the platform's web widget: the ids of nested widgets are joined with the separator.
package com.elnovio.pl.web.widget;

public class Widget {
  public static final String ID_SEPARATOR = "-";
}
