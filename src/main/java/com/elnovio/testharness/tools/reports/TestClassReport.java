/*
 * Builds a TestClassInfo for a type and supplies helpers that add table rows (tr with th or td
 * children) as XMLNode children, plus formatters for percentages, nulls and booleans.
 */
package com.elnovio.testharness.tools.reports;

import gw.lang.reflect.IType;
import gw.xml.XMLNode;

import java.text.NumberFormat;

public class TestClassReport {

  private TestClassInfo _testClass;

  public TestClassReport(IType testClassType) {
    _testClass = new TestClassInfo(testClassType);
  }

  /**
   * Formats with the default-locale percent format, so 1 of 4 gives "25%".
   */
  private String formatPercent(int numerator, int denominator) {
    double percentage = ((double) numerator) / ((double) denominator);
    return NumberFormat.getPercentInstance().format(percentage);
  }

  /**
   * Appends to the parent's children in call order and returns the new node so callers can nest
   * under it.
   */
  private XMLNode addNode(XMLNode parent, String name) {
    XMLNode newNode = new XMLNode(name);
    parent.getChildren().add(newNode);
    return newNode;
  }

  private void addHeader(XMLNode rowNode, String contents) {
    XMLNode headerCellNode = addNode(rowNode, "th");
    headerCellNode.setText(contents);
  }

  /**
   * Produces one tr whose th cells follow the argument order.
   */
  private void addHeaderRow(XMLNode tableNode, String... headers) {
    XMLNode rowNode = addNode(tableNode, "tr");
    for (String header : headers) {
      addHeader(rowNode, header);
    }
  }

  private void addCell(XMLNode rowNode, String contents) {
    XMLNode cellNode = addNode(rowNode, "td");
    cellNode.setText(contents);
  }

  private void addRow(XMLNode tableNode, String... cells) {
    XMLNode rowNode = addNode(tableNode, "tr");
    for (String cell : cells) {
      addCell(rowNode, cell);
    }
  }

  /**
   * Treats null and anything whose toString is empty the same way, returning "".
   */
  private String nullToEmpty(Object value) {
    if (value == null || value.toString().length() == 0)
      return "";
    return value.toString();
  }

  /**
   * true shows as "X" and false as an empty cell.
   */
  private String booleanToCheck(boolean value) {
    if (value)
      return "X";
    return "";
  }

}
