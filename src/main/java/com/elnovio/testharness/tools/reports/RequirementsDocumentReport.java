/*
 * Renders one requirements document as a single HTML page. First comes a one-row summary table for
 * the whole document, then a header table, then, for each sheet in title order, a one-row table
 * followed by a hidden div with that sheet's line items in numeric id order. assembleHTML wraps
 * assembleDetailedView with an inline script and stylesheet. The per-sheet Toggle link and the
 * hidden div are tied together by an id from getDetailIDForSheet, whose map is instance state, so
 * the same sheet always gets the same id. Every percentage goes through formatPercent.
 */
package com.elnovio.testharness.tools.reports;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps the sheet-id map across calls, so calling assembleHTML twice on one report
 * reuses the same div ids.
 */
public class RequirementsDocumentReport {

  /**
   * The document being rendered; it is read when the HTML is assembled, not when the report is
   * built.
   */
  private RequirementsDocument _requirementsDocument;

  public RequirementsDocumentReport (RequirementsDocument requirementsDocument) {
    _requirementsDocument = requirementsDocument;
  }

  /**
   * Returns the builder itself rather than a String, so the caller can keep appending or convert
   * it once. The document title goes into the title element and again into the summary table.
   */
  public StringBuilder assembleHTML() {
    StringBuilder sb = new StringBuilder();
    sb.append("<html>\n");    
    sb.append("<head>\n");
    sb.append("<title>").append(_requirementsDocument.getTitle()).append("</title>\n");
    sb.append("<script type=\"text/javascript\">\n");
    addFunctions(sb);
    sb.append("</script>\n");
    sb.append("<style type=\"text/css\">\n");
    addStyles(sb);
    sb.append("</style>\n");
    sb.append("</head>\n");
    sb.append("<body>\n");
    assembleDetailedView(sb);
    sb.append("</body>\n");
    sb.append("</html>");
    return sb;
  }

  /**
   * Writes the only script on the page. The hidden divs start with an inline style of
   * display:none, which is not 'block', so the first click on a Toggle link shows the div and the
   * second click hides it again.
   */
  public void addFunctions(StringBuilder sb) {
      sb.append("  function toggleCollapsibleArea(objID) {\n" +
              "    if (!document.getElementById) return;\n" +
              "    var objStyle = document.getElementById(objID).style;\n" +
              "    objStyle.display = (objStyle.display == 'block')?'none': 'block';\n" +
              "  }");

  }

  /**
   * A cell carries two classes, such as "sHead sTitle": the first sets borders and colours, and
   * the second sets the column width. Because the separate header and row tables share the
   * sheetTable width and the same width classes, their columns line up.
   */
  public void addStyles(StringBuilder sb) {
      sb.append("  table.lineItemsTable {\n" +
              "    text-align: center;\n" +
              "    font-family: Verdana;\n" +
              "    font-weight: normal;\n" +
              "    font-size: 11px;\n" +
              "    color: #404040;\n" +
              "    width: 1000px;\n" +
              "    background-color: #fafafa;\n" +
              "    border: 1px #6699CC solid;\n" +
              "    border-collapse: collapse;\n" +
              "    border-spacing: 0px;\n" +
              "  }\n" +
              "  td.liHead {\n" +
              "    border-bottom: 2px solid #6699CC;\n" +
              "    border-left: 1px solid #6699CC;\n" +
              "    background-color: #BEC8D1;\n" +
              "    text-align: center;\n" +
              "    font-family: Verdana;\n" +
              "    font-weight: bold;\n" +
              "    font-size: 11px;\n" +
              "    color: #404040;\n" +
              "    padding: 4px;\n" +
              "  }\n" +
              "  td.liBody{\n" +
              "    border: 1px solid #999933;\n" +
              "    padding: 5px;\n" +
              "  }\n" +
              "  table.sheetTable {\n" +
              "    text-align: center;\n" +
              "    font-family: Verdana;\n" +
              "    font-weight: normal;\n" +
              "    font-size: 11px;\n" +
              "    color: #404040;\n" +
              "    width: 1200px;\n" +
              "    background-color: #fafafa;\n" +
              "    border: 1px #6699CC solid;\n" +
              "    border-collapse: collapse;\n" +
              "    border-spacing: 0px;\n" +
              "  }\n" +
              "  td.sHead {\n" +
              "    border-bottom: 2px solid #6699CC;\n" +
              "    border-left: 1px solid #6699CC;\n" +
              "    background-color: #BEC8D1;\n" +
              "    text-align: center;\n" +
              "    font-family: Verdana;\n" +
              "    font-weight: bold;\n" +
              "    font-size: 11px;\n" +
              "    color: #404040;\n" +
              "    padding: 5px;\n" +
              "  }\n" +
              "  td.sTitle {\n" +
              "    width: 25%;\n" +
              "  }\n" +
              "  td.sPCF {\n" +
              "    width: 24%;\n" +
              "  }\n" +
              "  td.sOwner {\n" +
              "    width: 15%;\n" +
              "  }\n" +
              "  td.sStatus {\n" +
              "    width: 15%;\n" +
              "  }\n" +
              "  td.sDef {\n" +
              "    width: 6%;\n" +
              "    text-align: right\n" +
              "  }\n" +
              "  td.sImpl {\n" +
              "    width: 7%;\n" +
              "    text-align: right\n" +
              "  }\n" +
              "  td.sDetails {\n" +
              "    width: 8%;\n" +
              "  }\n" +
              "  td.sBody{\n" +
              "    font-weight: bold;\n" +
              "    border: 1px solid #999933;\n" +
              "    padding: 5px;\n" +
              "  }\n" +
              "  table.documentTable {\n" +
              "    text-align: center;\n" +
              "    font-family: Verdana;\n" +
              "    font-size: 16px;\n" +
              "    font-weight: bold;\n" +
              "    color: #404040;\n" +
              "    width: 800px;\n" +
              "    background-color: #fafafa;\n" +
              "    border: 1px #6699CC solid;\n" +
              "    border-collapse: collapse;\n" +
              "    border-spacing: 0px;\n" +
              "  }\n" +
              "  td.dHead {\n" +
              "    border-bottom: 2px solid #6699CC;\n" +
              "    border-left: 1px solid #6699CC;\n" +
              "    background-color: #BEC8D1;\n" +
              "    text-align: center;\n" +
              "    color: #404040;\n" +
              "    padding: 5px;\n" +
              "  }\n" +
              "  td.dBody {\n" +
              "    border: 1px solid #999933;\n" +
              "    padding: 5px;\n" +
              "    }\n" +
              "  td.dTitle {\n" +
              "    width: 40%;\n" +
              "  }\n" +
              "  td.dNumSheets {\n" +
              "    width: 15%;\n" +
              "  }\n" +
              "  td.dDef {\n" +
              "    width: 15%;\n" +
              "  }\n" +
              "  td.dNumTests {\n" +
              "    width: 15%;\n" +
              "  }\n" +
              "  td.dImpl {\n" +
              "    width: 15%;\n" +
              "  }\n");

  }

  /**
   * The sheet header is its own table, and each sheet is another small table. This lets each
   * sheet's collapsible details div sit directly under that sheet's row instead of inside one
   * shared table.
   */
  public void assembleDetailedView(StringBuilder sb) {
    List<RequirementsSheet> orderedSheets = getOrderedSheets();
    printDocumentSummary(sb);
    sb.append("<br/>");
    printSheetHeader(sb);
    for (RequirementsSheet sheet : orderedSheets) {
      // Ids are handed out on first request, and in this loop that happens in title order, so the
      // first sheet gets SheetDetails0 and the next gets SheetDetails1.
      printSheetBasics(sheet, sb);
      printSheetDetails(sheet, sb);
    }
  }
  
  /**
   * Sorts a copy so the document's own sheet order is left alone. String.compareTo is
   * case-sensitive, so "Zeta" sorts before "alpha", and a null title throws NullPointerException.
   */
  private List<RequirementsSheet> getOrderedSheets () {
    List<RequirementsSheet> orderedSheets = new ArrayList<RequirementsSheet>(_requirementsDocument.getSheets());
    Collections.sort(orderedSheets, new Comparator<RequirementsSheet>() {
      public int compare(RequirementsSheet o1, RequirementsSheet o2) {
        return o1.getTitle().compareTo(o2.getTitle());
      }
    });
    return orderedSheets;
  }

  /**
   * Ids are compared as numbers, so "10" sorts after "9"; a missing id sorts as 0, and an id that
   * is not an integer throws NumberFormatException and stops the whole report.
   */
  private List<RequirementItem> getOrderedLineItems (RequirementsSheet sheet) {
    // getLineItems returns the sheet's live list, so sorting a copy keeps the sheet's stored order
    // unchanged.
    List<RequirementItem> orderedItems = new ArrayList<RequirementItem>(sheet.getLineItems());
    Collections.sort(orderedItems, new Comparator<RequirementItem>() {
      public int compare(RequirementItem o1, RequirementItem o2) {
        int id1 = o1.getId() == null ? 0 : Integer.parseInt(o1.getId());
        int id2 = o2.getId() == null ? 0 : Integer.parseInt(o2.getId());
        return id1 - id2;
      }
    });
    return orderedItems;
  }

  /**
   * Def % is line items with test cases defined over all line items. Impl % is tests accepted by
   * COMPLETE over all tests, so 3 complete out of 4 tests shows "75%".
   */
  private void printDocumentSummary(StringBuilder sb) {
    sb.append("<table class=\"documentTable\" cellspacing=\"0\">\n");
    sb.append("<tr>");
    sb.append("<td class=\"dHead dTitle\">Title</td>");
    sb.append("<td class=\"dHead dNumSHeets\">Num Sheets</td>");
    sb.append("<td class=\"dHead sDef\">Def %</td>");
    sb.append("<td class=\"dHead dNumTests\">Num Tests</td>");
    sb.append("<td class=\"dHead dImpl\">Impl %</td>");
    sb.append("</tr>\n");

    int totalTests = _requirementsDocument.countTests();
    int completedTests = _requirementsDocument.countTests(TestMethodCriteria.COMPLETE);
    int totalLineItems = _requirementsDocument.countLineItems();
    int definedLineItems = _requirementsDocument.countLineItemsWithTestCasesDefined();

    sb.append("<tr>");
    sb.append("<td class=\"dBody\">" + _requirementsDocument.getTitle() + "</td>");
    sb.append("<td class=\"dBody\">" + _requirementsDocument.getSheets().size() + "</td>");
    sb.append("<td class=\"dBody\">" + formatPercent(definedLineItems, totalLineItems) + "</td>");
    sb.append("<td class=\"dBody\">" + totalTests + "</td>");
    sb.append("<td class=\"dBody\">" + formatPercent(completedTests, totalTests) + "</td>");
    sb.append("</tr>\n");

    sb.append("</table>\n");
  }

  private void printSheetDetails(RequirementsSheet sheet, StringBuilder sb) {
    // The id must match the one in this sheet's Toggle link; the inline display:none keeps the
    // details collapsed until clicked.
    sb.append("<div id=\"" + getDetailIDForSheet(sheet) + "\" style=\"display:none\">\n");
    sb.append("<br/>\n");
    sb.append("<table class=\"lineItemsTable\" cellspacing=\"0\">\n");
    sb.append("<tr>");
    sb.append("<td class=\"liHead\">Id</td>");    
    sb.append("<td class=\"liHead\" width=\"80%\">Description</td>");
    sb.append("<td class=\"liHead\">Test Cases</td>");
    sb.append("<td class=\"liHead\">Percent Implemented</td>");
    sb.append("</tr>\n");
    List<RequirementItem> items = getOrderedLineItems(sheet);
    for (RequirementItem item : items) {
      // An item with no associated tests shows 0 tests and "0%", because formatPercent catches the
      // zero denominator.
      int totalTests = item.countTests();
      int completedTests = item.countTests(TestMethodCriteria.COMPLETE);
      sb.append("<tr>");
      sb.append("<td class=\"liBody\">").append(item.getId()).append("</td>");
      sb.append("<td class=\"liBody\" align=\"left\">").append(item.getDescription()).append("</td>");
      sb.append("<td class=\"liBody\">").append(totalTests).append("</td>");
      sb.append("<td class=\"liBody\">").append(formatPercent(completedTests, totalTests)).append("</td>");
      sb.append("</tr>\n");
    }
    sb.append("</table>\n");
    sb.append("<br/>\n");
    sb.append("</div>\n");

  }

  /**
   * Def % counts items with at least one associated method, the same rule as
   * RequirementsSheet.countLineItemsWithTestCasesDefined. For example, 5 items with 2 linked shows
   * "40%".
   */
  private void printSheetBasics(RequirementsSheet sheet, StringBuilder sb) {
    int totalTests = sheet.countTests();
    int completedTests = sheet.countTests(TestMethodCriteria.COMPLETE);
    int totalRequirements = sheet.getLineItems().size();
    int completedRequirements = 0;
    List<RequirementItem> requirementItemList =  sheet.getLineItems();
    for (RequirementItem item : requirementItemList) {
      if (!item.getAssociatedMethods().isEmpty())
        completedRequirements++;
    }

    sb.append("<table class=\"sheetTable\" cellspacing=\"0\">\n");
    sb.append("<tr>");
    sb.append("<td class=\"sBody sTitle\">").append(sheet.getTitle()).append("</td>");
    sb.append("<td class=\"sBody sPCF\">").append(sheet.getPcfFile()).append("</td>");
    sb.append("<td class=\"sBody sOwner\">").append(sheet.getOwner()).append("</td>");
    sb.append("<td class=\"sBody sStatus\">").append(sheet.getStatus()).append("</td>");
    sb.append("<td class=\"sBody sDef\">").append(formatPercent(completedRequirements, totalRequirements)).append("</td>");
    sb.append("<td class=\"sBody sImpl\">").append(formatPercent(completedTests, totalTests)).append("</td>");
    sb.append("<td class=\"sBody sDetails\">").append(createDetailsToggleLink(sheet)).append("</td>");
    sb.append("</tr>\n");
    sb.append("</table>\n");
  }

  private void printSheetHeader(StringBuilder sb) {
    sb.append("<table class=\"sheetTable\" cellspacing=\"0\">\n");
    sb.append("<tr>");
    sb.append("<td class=\"sHead sTitle\">Title</td>");
    sb.append("<td class=\"sHead sPCF\">PCF File(s)</td>");
    sb.append("<td class=\"sHead sOwner\">Owner(s)</td>");    
    sb.append("<td class=\"sHead sStatus\">Status</td>");
    sb.append("<td class=\"sHead sDef\">Def %</td>");
    sb.append("<td class=\"sHead sImpl\">Impl %</td>");
    sb.append("<td class=\"sHead sDetails\">Details</td>");
    sb.append("</tr>\n");
    sb.append("</table>\n");
  }

  /**
   * Without the zero check, double division would give NaN for 0/0. The percent format uses the
   * default locale and, by default, no fraction digits, so 2/3 becomes "67%".
   */
  private String formatPercent(int numerator, int denominator) {
    if (denominator == 0) return "0%";
    double percentage = ((double) numerator) / ((double) denominator);
    return NumberFormat.getPercentInstance().format(percentage);
  }

  /**
   * RequirementsSheet does not override equals or hashCode, so sheets are keyed by object
   * identity.
   */
  private Map<RequirementsSheet, String> _uniqueSheetID = new HashMap<RequirementsSheet, String>();

  private String getDetailIDForSheet(RequirementsSheet sheet) {
    if (_uniqueSheetID.containsKey(sheet))
      return _uniqueSheetID.get(sheet);
    // Entries are never removed, so the map's size only grows and each new id is distinct.
    String newID = "SheetDetails" + _uniqueSheetID.size();
    _uniqueSheetID.put(sheet, newID);
    return newID;
  }

  private String createDetailsToggleLink(RequirementsSheet sheet) {
    // Calls the script function written by addFunctions with the same id that printSheetDetails
    // puts on the div.
    return "<a href=\"javascript:toggleCollapsibleArea('" + getDetailIDForSheet(sheet) + "')\">Toggle</a>";
  }

}
