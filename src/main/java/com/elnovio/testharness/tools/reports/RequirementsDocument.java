/*
 * Builds an in-memory requirements document from a Google spreadsheet and sums counts over its
 * sheets. The only way to create one is fromGoogleSpreadsheet. It records the spreadsheet title,
 * then loads each worksheet the filter accepts as a RequirementsSheet keyed by worksheet title.
 * The count methods add up the per-sheet results, so they cover only sheets that loaded
 * successfully.
 */
package com.elnovio.testharness.tools.reports;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.WorksheetEntry;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequirementsDocument {
  private Map<String, RequirementsSheet> _sheets = new HashMap<String, RequirementsSheet>();
  private String _title;

  private RequirementsDocument() {
  }

  public String getTitle() {
    return _title;
  }

  public RequirementsSheet getSheet(String name) {
    return _sheets.get(name);
  }

  public Collection<RequirementsSheet> getSheets() {
    return _sheets.values();
  }

  public static RequirementsDocument fromGoogleSpreadsheet(SpreadsheetEntry spreadsheet, SpreadsheetService service, WorksheetFilter filter) throws Exception {
    RequirementsDocument doc = new RequirementsDocument();
    doc._title = spreadsheet.getTitle().getPlainText();

    List<WorksheetEntry> worksheets = spreadsheet.getWorksheets();
    for (WorksheetEntry entry : worksheets) {
      // A null filter accepts every worksheet.
      if(filter != null && !filter.accept(entry.getTitle().getPlainText())) {
        continue;
      }
      try {
        RequirementsSheet requirements = RequirementsSheet.fromGoogleSpreadsheet(entry, service);
        // Worksheets with the same title replace earlier ones in the map.
        doc._sheets.put(entry.getTitle().getPlainText(), requirements);
      } catch (Exception e) {
        // A worksheet that fails to load is reported on standard output and left out, so one bad
        // sheet does not stop the rest.
        System.out.println("Error trying to load requirements for worksheet : " + spreadsheet.getTitle().getPlainText() + " - " + entry.getTitle().getPlainText());
      }
    }
    return doc;
  }

  public int countTests(TestMethodCriteria.ITestMethodCriteria... criteria) {
    int count = 0;
    for(RequirementsSheet sheet : getSheets()) {
      count += sheet.countTests(criteria);
    }
    return count;
  }

  public int countLineItems() {
    int total = 0;
    for(RequirementsSheet sheet : _sheets.values()) {
      total += sheet.countLineItems();
    }
    return total;
  }

  public int countLineItemsWithTestCasesDefined() {
    int total = 0;
    for(RequirementsSheet sheet : _sheets.values()) {
      total += sheet.countLineItemsWithTestCasesDefined();
    }
    return total;
  }
}
