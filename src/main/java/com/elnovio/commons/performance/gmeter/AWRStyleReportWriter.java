/*
 * Builds an HTML report by appending markup, in page order, to one buffer that the instance owns.
 * The constructor writes the head and the embedded stylesheet. Callers then append headings, text,
 * bullet lists and tables, and call footer last: it closes the body and appends a script that lets
 * readers sort tables and hide their columns. toString returns everything appended so far. The
 * inner Link and LinkRef types render named anchors and links to them, and the static helpers
 * round numbers and format durations for use as cell values.
 */
package com.elnovio.commons.performance.gmeter;

import java.util.List;

public class AWRStyleReportWriter {
  private static final String DARK_BLUE = "#000ccc";
  private static final String LIGHTEST_BLUE = "#E0ECFF";
  private static final String LIGHT_BLUE = "#ADCBFF";
  private static final String LIGHT_PURPLE = "#77c";
  private static final String BLACK = "black";
  private static final String WHITE = "white";
  /**
   * Every class selector here is emitted somewhere below: body.awr by header, the h1 to h3 rules
   * by the heading methods, li.awr by bullets, awrbg and awrnobg by table headers, awrnc and awrc
   * by alternating table rows, and the three anchor classes by LinkRef according to its style
   * sign.
   */
  private static final String CSS =
      "<style type=\"text/css\">\n"
          + "body.awr   {font:bold 10pt Arial,Helvetica,Geneva,sans-serif;color:" + BLACK + "; background:white;}\n"
          + "pre.awr    {font:8pt Courier;color:" + BLACK + "; background:white;}\n"
          + "h1.awr     {font:bold 20pt Arial,Helvetica,Geneva,sans-serif;color:" + BLACK + ";background-color:white;border-bottom:1px solid " + DARK_BLUE + ";margin-top:0pt; margin-bottom:0pt;padding:0px 0px 0px 0px;}\n"
          + "h2.awr     {font:bold 18pt Arial,Helvetica,Geneva,sans-serif;color:" + BLACK + ";background-color:white;margin-top:4pt; margin-bottom:0pt;}\n"
          + "h3.awr     {font:bold 16pt Arial,Helvetica,Geneva,sans-serif;color:" + BLACK + ";background-color:white;margin-top:4pt; margin-bottom:0pt;}\n"
          + "li.awr     {font:8pt Arial,Helvetica,Geneva,sans-serif; color:" + BLACK + "; background:white;}\n"
          + "th.awrnobg {font:8pt Arial,Helvetica,Geneva,sans-serif; color:" + BLACK + "; background:white;padding-left:4px; padding-right:4px;padding-bottom:2px}\n"
          + "th.awrbg   {font:8pt Arial,Helvetica,Geneva,sans-serif; color:" + DARK_BLUE + "; background:" + LIGHT_BLUE + ";padding-left:4px; padding-right:4px;padding-bottom:2px}\n"
          + "td.awrnc   {font:8pt Arial,Helvetica,Geneva,sans-serif;color:" + BLACK + ";background:" + WHITE + ";vertical-align:top;}\n"
          + "td.awrc    {font:8pt Arial,Helvetica,Geneva,sans-serif;color:" + BLACK + ";background:" + LIGHTEST_BLUE + "; vertical-align:top;}\n"
          + "a.awrh     {font:bold 8pt Arial,Helvetica,sans-serif;color:" + DARK_BLUE + "; vertical-align:top;margin-top:0pt; margin-bottom:0pt;}\n"
          + "a.awrl      {font:8pt Arial,Helvetica,sans-serif;color:" + LIGHT_PURPLE + "; vertical-align:top;margin-top:0pt; margin-bottom:0pt;}\n"
          + "a.awr      {font:8pt Arial,Helvetica,sans-serif;color:" + DARK_BLUE + "; vertical-align:top;margin-top:0pt; margin-bottom:0pt;}\n"
          + "</style>\n";

  /**
   * On page load, each table that has an id and whose class contains "sortable" gets its header
   * row turned into sort links plus a hide link per cell; the header row is the first row with
   * class sortheaderrow, else row 0. A click picks a comparator from the first data row's cell
   * text (date pattern, leading currency sign, numeric, otherwise case-insensitive), sorts the
   * rows below the header, alternates direction on each click, and moves rows classed sortbottom
   * after the others. table() writes both the id and the sortheaderrow class, so its tables
   * qualify.
   */
  private static final String SCRIPT = "  <script type=\"text/javascript\" >\n" +
      "addEvent(window, \"load\", sortables_init);\n" +
      "\n" +
      "var SORT_COLUMN_INDEX;\n" +
      "\n" +
      "function sortables_init() {\n" +
      "  // Find all tables with class sortable and make them sortable\n" +
      "  if (!document.getElementsByTagName) return;\n" +
      "  tbls = document.getElementsByTagName(\"table\");\n" +
      "  for (ti = 0; ti < tbls.length; ti++) {\n" +
      "    thisTbl = tbls[ti];\n" +
      "    if (((' ' + thisTbl.className + ' ').indexOf(\"sortable\") != -1) && (thisTbl.id)) {\n" +
      "      //initTable(thisTbl.id);\n" +
      "      ts_makeSortable(thisTbl);\n" +
      "    }\n" +
      "  }\n" +
      "}\n" +
      "\n" +
      "function ts_makeSortable(table) {\n" +
      "  // If a row is marked with class \"sortheaderrow\", use the first one so marked as sort header row instead of default row 0.\n" +
      "  var sortrow = 0;\n" +
      "  for (var i = 0; i < table.rows.length; i++) {\n" +
      "    if (table.rows[i].className == 'sortheaderrow') {\n" +
      "      sortrow = i;\n" +
      "      break;\n" +
      "    }\n" +
      "  }\n" +
      "\n" +
      "  if (table.rows && table.rows.length > sortrow) {\n" +
      "    var firstRow = table.rows[sortrow];\n" +
      "  }\n" +
      "  if (!firstRow) return;\n" +
      "\n" +
      "  // We have a first row: assume it's the header, and make its contents clickable links\n" +
      "  for (var i = 0; i < firstRow.cells.length; i++) {\n" +
      "    var cell = firstRow.cells[i];\n" +
      "    var txt = ts_getInnerText(cell);\n" +
      "    cell.innerHTML = '<a href=\"#\" class=\"sortheader\" onclick=\"ts_resortTable(this);return false;\">' + txt + '<span class=\"sortarrow\">&nbsp;&nbsp;&nbsp;</span></a><a onclick=\"ts_hidecolumn(this);event.cancelBubble=true;return false\" href=\"#\" class=\"hidecolumn\" title=\"Hide Column\">&nbsp;(hide)&nbsp;</a>';\n" +
      "  }\n" +
      "}\n" +
      "\n" +
      "function ts_hidecolumn(el) {\n" +
      "  var td = el.parentNode;\n" +
      "  var column = -1;\n" +
      "  var row = getParent(td, 'TR');\n" +
      "  for (var i=0; i < row.cells.length; i++) {\n" +
      "    if (td == row.cells[i]) {\n" +
      "      column = i;\n" +
      "      break;\n" +
      "    }\n" +
      "  }\n" +
      "  if (column < 0) {\n" +
      "    return;\n" +
      "  }\n" +
      "\n" +
      "  var table = getParent(td, 'TABLE');\n" +
      "  for (var i=0; i<table.rows.length; i++) {\n" +
      "    table.rows[i].cells[column].style.display = 'none'\n" +
      "  }\n" +
      "}\n" +
      "\n" +
      "function ts_getInnerText(el) {\n" +
      "  if (typeof el == \"string\") return el;\n" +
      "  if (typeof el == \"undefined\") {\n" +
      "    return el\n" +
      "  }\n" +
      "  ;\n" +
      "  if (el.innerText) return el.innerText;  //Not needed but it is faster\n" +
      "  var str = \"\";\n" +
      "\n" +
      "  var cs = el.childNodes;\n" +
      "  var l = cs.length;\n" +
      "  for (var i = 0; i < l; i++) {\n" +
      "    switch (cs[i].nodeType) {\n" +
      "      case 1: //ELEMENT_NODE\n" +
      "        str += ts_getInnerText(cs[i]);\n" +
      "        break;\n" +
      "      case 3:  //TEXT_NODE\n" +
      "        str += cs[i].nodeValue;\n" +
      "        break;\n" +
      "    }\n" +
      "  }\n" +
      "  return str;\n" +
      "}\n" +
      "\n" +
      "function ts_resortTable(lnk) {\n" +
      "  // get the span\n" +
      "  var span;\n" +
      "  for (var ci = 0; ci < lnk.childNodes.length; ci++) {\n" +
      "    if (lnk.childNodes[ci].tagName && lnk.childNodes[ci].tagName.toLowerCase() == 'span') span = lnk.childNodes[ci];\n" +
      "  }\n" +
      "  var spantext = ts_getInnerText(span);\n" +
      "  var td = lnk.parentNode;\n" +
      "  var column = td.cellIndex;\n" +
      "  var table = getParent(td, 'TABLE');\n" +
      "\n" +
      "  // If a row is marked with class \"sortheaderrow\", use the first one so marked as sort header row instead of default row 0.\n" +
      "  var sortrow = 0;\n" +
      "  for (var i = 0; i < table.rows.length; i++) {\n" +
      "    if (table.rows[i].className == 'sortheaderrow') {\n" +
      "      sortrow = i;\n" +
      "      break;\n" +
      "    }\n" +
      "  }\n" +
      "\n" +
      "  // Work out a type for the column\n" +
      "  if (table.rows.length <= sortrow + 1) return;\n" +
      "\n" +
      "  var itm = ts_getInnerText(table.rows[sortrow + 1].cells[column]);\n" +
      "  sortfn = ts_sort_caseinsensitive;\n" +
      "  if (itm.match(/^\\d\\d[\\/-]\\d\\d[\\/-]\\d\\d\\d\\d$/)) sortfn = ts_sort_date;\n" +
      "  if (itm.match(/^\\d\\d[\\/-]\\d\\d[\\/-]\\d\\d$/)) sortfn = ts_sort_date;\n" +
      "  if (itm.match(/^[£$]/)) sortfn = ts_sort_currency;\n" +
      "  if (itm.match(/^-*[\\d\\.]+$/)) sortfn = ts_sort_numeric;\n" +
      "  SORT_COLUMN_INDEX = column;\n" +
      "  var firstRow = new Array();\n" +
      "  var newRows = new Array();\n" +
      "  for (i = sortrow; i < table.rows[sortrow].length; i++) {\n" +
      "    firstRow[i] = table.rows[sortrow][i];\n" +
      "  }\n" +
      "  for (j = sortrow + 1; j < table.rows.length; j++) {\n" +
      "    newRows[j - (sortrow + 1)] = table.rows[j];\n" +
      "  }\n" +
      "\n" +
      "  newRows.sort(sortfn);\n" +
      "\n" +
      "  if (span.getAttribute(\"sortdir\") == 'up') {\n" +
      "    ARROW = '&nbsp;&nbsp;&darr;';\n" +
      "    span.setAttribute('sortdir', 'down');\n" +
      "  } else {\n" +
      "    ARROW = '&nbsp;&nbsp;&uarr;';\n" +
      "    newRows.reverse();\n" +
      "    span.setAttribute('sortdir', 'up');\n" +
      "  }\n" +
      "\n" +
      "  // We appendChild rows that already exist to the tbody, so it moves them rather than creating new ones\n" +
      "  // don't do sortbottom rows\n" +
      "  for (i = 0; i < newRows.length; i++) {\n" +
      "    if (!newRows[i].className || (newRows[i].className && (newRows[i].className.indexOf('sortbottom') == -1))) table.tBodies[0].appendChild(newRows[i]);\n" +
      "  }\n" +
      "  // do sortbottom rows only\n" +
      "  for (i = 0; i < newRows.length; i++) {\n" +
      "    if (newRows[i].className && (newRows[i].className.indexOf('sortbottom') != -1)) table.tBodies[0].appendChild(newRows[i]);\n" +
      "  }\n" +
      "\n" +
      "  // Delete any other arrows there may be showing\n" +
      "  var allspans = document.getElementsByTagName(\"span\");\n" +
      "  for (var ci = 0; ci < allspans.length; ci++) {\n" +
      "    if (allspans[ci].className == 'sortarrow') {\n" +
      "      if (getParent(allspans[ci], \"table\") == getParent(lnk, \"table\")) { // in the same table as us?\n" +
      "        allspans[ci].innerHTML = '&nbsp;&nbsp;&nbsp;';\n" +
      "      }\n" +
      "    }\n" +
      "  }\n" +
      "\n" +
      "  span.innerHTML = ARROW;\n" +
      "}\n" +
      "\n" +
      "function getParent(el, pTagName) {\n" +
      "  if (el == null) return null;\n" +
      "  else if (el.nodeType == 1 && el.tagName.toLowerCase() == pTagName.toLowerCase())  // Gecko bug, supposed to be uppercase\n" +
      "    return el;\n" +
      "  else\n" +
      "    return getParent(el.parentNode, pTagName);\n" +
      "}\n" +
      "function ts_sort_date(a, b) {\n" +
      "  // y2k notes: two digit years less than 50 are treated as 20XX, greater than 50 are treated as 19XX\n" +
      "  aa = ts_getInnerText(a.cells[SORT_COLUMN_INDEX]);\n" +
      "  bb = ts_getInnerText(b.cells[SORT_COLUMN_INDEX]);\n" +
      "  if (aa.length == 10) {\n" +
      "    dt1 = aa.substr(6, 4) + aa.substr(3, 2) + aa.substr(0, 2);\n" +
      "  } else {\n" +
      "    yr = aa.substr(6, 2);\n" +
      "    if (parseInt(yr) < 50) {\n" +
      "      yr = '20' + yr;\n" +
      "    } else {\n" +
      "      yr = '19' + yr;\n" +
      "    }\n" +
      "    dt1 = yr + aa.substr(3, 2) + aa.substr(0, 2);\n" +
      "  }\n" +
      "  if (bb.length == 10) {\n" +
      "    dt2 = bb.substr(6, 4) + bb.substr(3, 2) + bb.substr(0, 2);\n" +
      "  } else {\n" +
      "    yr = bb.substr(6, 2);\n" +
      "    if (parseInt(yr) < 50) {\n" +
      "      yr = '20' + yr;\n" +
      "    } else {\n" +
      "      yr = '19' + yr;\n" +
      "    }\n" +
      "    dt2 = yr + bb.substr(3, 2) + bb.substr(0, 2);\n" +
      "  }\n" +
      "  if (dt1 == dt2) return 0;\n" +
      "  if (dt1 < dt2) return -1;\n" +
      "  return 1;\n" +
      "}\n" +
      "\n" +
      "function ts_sort_currency(a, b) {\n" +
      "  aa = ts_getInnerText(a.cells[SORT_COLUMN_INDEX]).replace(/[^0-9.]/g, '');\n" +
      "  bb = ts_getInnerText(b.cells[SORT_COLUMN_INDEX]).replace(/[^0-9.]/g, '');\n" +
      "  return parseFloat(aa) - parseFloat(bb);\n" +
      "}\n" +
      "\n" +
      "function ts_sort_numeric(a, b) {\n" +
      "  aa = parseFloat(ts_getInnerText(a.cells[SORT_COLUMN_INDEX]));\n" +
      "  if (isNaN(aa)) aa = 0;\n" +
      "  bb = parseFloat(ts_getInnerText(b.cells[SORT_COLUMN_INDEX]));\n" +
      "  if (isNaN(bb)) bb = 0;\n" +
      "  return aa - bb;\n" +
      "}\n" +
      "\n" +
      "function ts_sort_caseinsensitive(a, b) {\n" +
      "  aa = ts_getInnerText(a.cells[SORT_COLUMN_INDEX]).toLowerCase();\n" +
      "  bb = ts_getInnerText(b.cells[SORT_COLUMN_INDEX]).toLowerCase();\n" +
      "  if (aa == bb) return 0;\n" +
      "  if (aa < bb) return -1;\n" +
      "  return 1;\n" +
      "}\n" +
      "\n" +
      "function ts_sort_default(a, b) {\n" +
      "  aa = ts_getInnerText(a.cells[SORT_COLUMN_INDEX]);\n" +
      "  bb = ts_getInnerText(b.cells[SORT_COLUMN_INDEX]);\n" +
      "  if (aa == bb) return 0;\n" +
      "  if (aa < bb) return -1;\n" +
      "  return 1;\n" +
      "}\n" +
      "\n" +
      "\n" +
      "function addEvent(elm, evType, fn, useCapture)\n" +
      "// addEvent and removeEvent\n" +
      "// cross-browser event handling for IE5+,  NS6 and Mozilla\n" +
      "// By Jane Example\n" +
      "{\n" +
      "  if (elm.addEventListener) {\n" +
      "    elm.addEventListener(evType, fn, useCapture);\n" +
      "    return true;\n" +
      "  } else if (elm.attachEvent) {\n" +
      "    var r = elm.attachEvent(\"on\" + evType, fn);\n" +
      "    return r;\n" +
      "  } else {\n" +
      "    alert(\"Handler could not be removed\");\n" +
      "  }\n" +
      "}\n" +
      "\n" +
      "\n" +
      "  </script>";
  /**
   * Holds the whole report; nothing clears it, so output only grows and toString is cumulative.
   */
  private StringBuilder _buf;
  /**
   * Stays null until setTop runs, so getTopLinkRef returns null before that.
   */
  private LinkRef _top;

  public AWRStyleReportWriter(String title) {
    _buf = new StringBuilder();
    header(title);
  }

  public LinkRef getTopLinkRef() {
    return _top;
  }

  /**
   * Replaces any earlier top reference with a light-styled "Back to Top" link to the given
   * anchor's key; a null argument throws when getKey is called.
   */
  public void setTop(Link top) {
    _top = new LinkRef("Back to Top", top.getKey());
    _top.setStyle(LinkRef.LIGHT);
  }

  public String toString() {
    return _buf.toString();
  }

  /**
   * Emits an unclosed paragraph tag, which browsers render as a break between blocks.
   */
  public void line() {
    _buf.append("<P>\n");
  }

  /**
   * Each element is appended through its string form without escaping, so Link or LinkRef objects
   * contribute their markup and a null element prints as "null"; an empty list yields an empty
   * list element.
   */
  public void bullets(List bullets) {
    _buf.append("<UL>\n");
    for (Object bullet : bullets) {
      _buf.append("<LI class='awr'>");
      _buf.append(bullet);
      _buf.append("\n");
    }
    _buf.append("</UL>");
  }

  /**
   * Static, so all writers share one counter that is never reset: the first table ever written
   * gets TABLEUID0, the next TABLEUID1, even across separate reports, which keeps ids distinct
   * within one page.
   */
  private static int _tableUid = 0;

  /**
   * A true width flag fixes the table at 500 pixels. A null header produces an empty unshaded
   * cell. Row lengths are not checked against the header count, and cell values are appended as
   * raw markup.
   */
  public void table(boolean width, String[] headers, List<Object[]> values) {
    _buf.append("<TABLE id=TABLEUID").append(_tableUid++).append(" BORDER=0");
    if (width) {
      _buf.append(" WIDTH=500");
    }
    _buf.append(" class='sortable'");
    _buf.append(">\n");
    _buf.append("<TR").append(" class='sortheaderrow'").append(">");
    for (String header : headers) {
      if (header == null) {
        _buf.append("<TH class='awrnobg'></TH>");
      } else {
        _buf.append("<TH class='awrbg'>");
        _buf.append(header);
        _buf.append("</TH>");
      }
    }
    _buf.append("</TR>\n");
    for (int i = 0; i < values.size(); i++) {
      Object[] row = values.get(i);
      _buf.append("<TR>");
      for (Object col : row) {
        // Shading follows the position in values: rows 0, 2, 4 get awrnc and rows 1, 3 get awrc.
        // After a client-side sort the shading travels with each row rather than being recomputed.
        String clazz = i % 2 == 0 ? "awrnc" : "awrc";
        _buf.append("<TD ");
        // Any Number is right-aligned, including the Double values returned by divide and
        // precision.
        if (col instanceof Number) {
          _buf.append("align='right' ");
        }
        _buf.append("class='").append(clazz).append("'>");
        _buf.append(col);
        _buf.append("</TD>");
      }
      _buf.append("</TR>\n");
    }
    _buf.append("</TABLE>\n");
  }

  /**
   * The constructor calls this; a second call appends another head block into the body. The title
   * is inserted unescaped.
   */
  public void header(String title) {
    _buf.append("<HTML><HEAD><TITLE>")
        .append(title)
        .append("</TITLE>")
        .append(CSS)
        .append("</HEAD><BODY class='awr'>\n");
  }

  /**
   * The script comes after the closing body tag, but it registers its setup on the window load
   * event, so it still finds every table written before it.
   */
  public void footer() {
    _buf.append("<P>\n<P>\n<P>\n<P>\n<P>\n");
    _buf.append("End of Report\n");
    _buf.append("</BODY>")
        .append(SCRIPT)
        .append("</ HTML >\n");
  }

  /**
   * Depths 1 to 3 map to real heading tags; every other value, including 0 and negative numbers,
   * falls through to h4, which emits only a paragraph.
   */
  public void h(Object text, int d) {
    if (d == 1) {
      h1(text);
    } else if (d == 2) {
      h2(text);
    } else if (d == 3) {
      h3(text);
    } else {
      h4(text);
    }
  }

  public void h1(Object text) {
    _buf.append("<H1 class='awr'>").append("\n");
    _buf.append(text).append("\n");
    _buf.append("\n");
    _buf.append("</H1>\n");
  }

  public void h2(Object text) {
    _buf.append("<H2 class='awr'>").append("\n");
    _buf.append(text).append("\n");
    _buf.append("</H2>\n");
  }

  public void h3(Object text) {
    _buf.append("<H3 class='awr'>");
    _buf.append(text);
    _buf.append("</H3>\n");
  }

  /**
   * No heading tag or CSS class is used: the text sits between two paragraph tags, so it renders
   * at body size.
   */
  public void h4(Object text) {
    _buf.append("<P>");
    _buf.append(text);
    _buf.append("<P>\n");
  }

  /**
   * Text is appended raw and followed by a line break, so successive calls stack line by line.
   */
  public void text(Object text) {
    _buf.append(text);
    _buf.append("<BR>\n");
  }

  /**
   * Link and LinkRef are inner classes and need an enclosing writer, so these factories create
   * them bound to this one. Nothing is appended here: the caller must write the Link somewhere,
   * for example as heading text, for its anchor to exist in the page.
   */
  public Link link(String text, String key) {
    return new Link(text, key);
  }

  public LinkRef linkRef(String text, String key) {
    return new LinkRef(text, key);
  }

  /**
   * Example: divide(2, 3, 2) gives 0.666…, scaled to 66.67, rounded to 67, and returned as 0.67.
   * With a zero denominator, 0/0 is NaN, which Math.round turns into 0, so the result is 0.0; a
   * non-zero numerator gives Infinity, which rounds to Long.MAX_VALUE before the scale is divided
   * back out.
   */
  public static Double divide(double numerator, double denominator, int precision) {
    double x = numerator / denominator;
    return precision(x, precision);
  }

  /**
   * Scales by ten to the precision, rounds half up with Math.round, and scales back. A negative
   * precision rounds to tens or hundreds: precision(1234, -2) uses y = 0.01, gives 12.34, rounds
   * to 12, and returns 1200.0. precision(2.5, 0) gives 3.0, while precision(-2.5, 0) gives -2.0.
   */
  public static Double precision(double value, int precision) {
    double y = Math.pow(10, precision);
    value *= y;
    value = (double) Math.round(value);
    value /= y;
    return value;
  }


  /**
   * Splits the duration into whole days, hours within the day, minutes within the hour and seconds
   * within the minute. Example: 90061001 ms is 90061 secs, which gives 1 day, 25 % 24 = 1 hr, 1501
   * % 60 = 1 min and 1 sec, printed as "1 day 1 hr 1 min 1 sec". Units above seconds are left out
   * when zero, so 3600000 prints "1 hr 0 secs".
   */
  public static String formatDuration(long millis) {
    // The sign is dropped, so -1500 and 1500 both print "1 sec".
    if (millis < 0) millis = -millis;
    int secs = (int) (millis / 1000);
    int mins = (secs / 60) % 60;
    int hrs = (secs / 3600) % 24;
    int days = (secs / 86400);
    secs = secs % 60;

    StringBuilder buf = new StringBuilder();
    if (days > 0) buf.append(days).append(days > 1 ? " days " : " day ");
    if (hrs > 0) buf.append(hrs).append(hrs > 1 ? " hrs " : " hr ");
    if (mins > 0) buf.append(mins).append(mins > 1 ? " mins " : " min ");
    buf.append(secs).append(secs != 1 ? " secs" : " sec");
    // Only durations under one second get the exact millisecond count, so 250 becomes "0 secs
    // [250ms]".
    if (millis < 1000) buf.append(" [").append(millis).append("ms]");
    return buf.toString();
  }

  /**
   * A jump target: its markup is an empty anchor named by the key, followed by the text, so
   * writing it as a heading lets any LinkRef with the same key scroll there.
   */
  public class Link {
    private String _text;
    private String _key;

    public Link(String text, String key) {
      _text = text;
      _key = key;
    }

    public String getText() {
      return _text;
    }

    public String getKey() {
      return _key;
    }

    public String toString() {
      return "<A class='awr' NAME='" + _key + "'></A>" + _text;
    }

    public LinkRef getRef() {
      return new LinkRef(_text, _key);
    }

    /**
     * Produces a light-styled link that reads "Back to " plus this anchor's text and points at the
     * same key.
     */
    public LinkRef getBackRef() {
      LinkRef linkRef = new LinkRef("Back to " + _text, _key);
      linkRef.setStyle(LinkRef.LIGHT);
      return linkRef;
    }
  }

  /**
   * A hyperlink to "#" plus the key, wrapped by the optional pre and post strings, with a CSS
   * class chosen by the style field.
   */
  public class LinkRef {
    /**
     * getCSSClass looks only at the sign of the style, so any positive value behaves like HEAVY
     * and any negative one like LIGHT.
     */
    public static final int NORMAL = 0;
    public static final int HEAVY = +1;
    public static final int LIGHT = -1;
    private String _pre;
    private String _post;
    private String _text;
    private String _key;
    private int _style;

    public LinkRef(String text, String key) {
      _text = text;
      _key = key;
      _pre = "";
      _post = "";
      _style = NORMAL;
    }

    public int getStyle() {
      return _style;
    }

    public void setStyle(int style) {
      _style = style;
    }

    public void setPre(String pre) {
      _pre = pre;
    }

    public void setPost(String post) {
      _post = post;
    }

    public String getPre() {
      return _pre;
    }

    public String getPost() {
      return _post;
    }

    public String getText() {
      return _text;
    }

    public String getKey() {
      return _key;
    }

    private String getCSSClass() {
      if (_style > 0) {
        return "awrh";
      }
      if (_style < 0) {
        return "awrl";
      }
      return "awr";
    }

    /**
     * Example: text "Summary", key "sum", pre "[", post "]" and NORMAL style render as [<A
     * class='awr' HREF='#sum'>Summary</A>]; the key and text are not escaped.
     */
    public String toString() {
      return _pre + "<A class='" + getCSSClass() + "' HREF='#" + _key + "'>" + _text + "</A>" + _post;
    }
  }
}
