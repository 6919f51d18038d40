// Stand-in for the platform's SQLPrettyPrinterFactory: hands out the SQL pretty printer.
package com.elnovio.pl.perfdownload.platform.analyzer.sql;

public final class SQLPrettyPrinterFactory {
  private static final SQLPrettyPrinter PRINTER = new SQLPrettyPrinter();

  private SQLPrettyPrinterFactory() {
  }

  public static SQLPrettyPrinter getSQLPrettyPrinter() {
    return PRINTER;
  }
}
