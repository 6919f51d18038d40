/*
 * Holds one worksheet of requirements: a title, four header fields and a list of line items.
 * Instances are made only by fromGoogleSpreadsheet, which reads the worksheet's cell feed into
 * rows. The title comes from row index 1; label/value header rows follow until the first null row;
 * after two more rows are skipped, each remaining non-null row becomes a RequirementItem. The
 * counting methods add up per-item results.
 */
package com.elnovio.testharness.tools.reports;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CellFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RequirementsSheet {

  private List<RequirementItem> _lineItems = new ArrayList<RequirementItem>();

  private String _title;
  private String _pcfFile;
  private String _status;
  private String _owner;
  private String _area;

  /**
   * Returns the live list, so callers that reorder it affect this sheet.
   */
  public List<RequirementItem> getLineItems() {
    return _lineItems;
  }

  public String getTitle() {
    return _title;
  }

  public String getPcfFile() {
    return _pcfFile;
  }

  public String getStatus() {
    return _status;
  }

  public String getOwner() {
    return _owner;
  }

  public String getArea() {
    return _area;
  }

  /**
   * Matches the decimal string of index against each id exactly, so 7 matches "7" but not "07" or
   * " 7". Returns the first match, or null.
   */
  public RequirementItem getItemByIndex(int index) {
    for (RequirementItem item : _lineItems) {
      if (("" + index).equals(item.getId()))
        return item;
    }
    return null;
  }

  /**
   * Passes the same criteria to every item and adds the counts; a sheet with no items gives 0.
   */
  public int countTests(TestMethodCriteria.ITestMethodCriteria... criteria) {
    int count = 0;
    for (RequirementItem requirement : _lineItems) {
      count += requirement.countTests(criteria);
    }
    return count;
  }

  public int countLineItems() {
    return _lineItems.size();
  }

  public int countLineItemsWithTestCasesDefined() {
    int completedRequirements = 0;
    for (RequirementItem item : _lineItems) {
      if (!item.getAssociatedMethods().isEmpty())
        completedRequirements++;
    }
    return completedRequirements;
  }

  public static RequirementsSheet fromGoogleSpreadsheet(WorksheetEntry worksheetEntry, SpreadsheetService service) throws Exception {
    RequirementsSheet requirementsSheet = new RequirementsSheet();
    URL cellFeedUrl = worksheetEntry.getCellFeedUrl();
    CellFeed feed = service.getFeed(cellFeedUrl, CellFeed.class);
    List<GoogleWorksheetRow> rows = GoogleWorksheetRow.convertCellFeedToRows(feed);
    requirementsSheet._title = rows.get(1).getValues().get(1);
    int i;
    // The header block ends at the first null row or at the end of the rows.
    for (i = 2; i < rows.size() && rows.get(i) != null; i++) {
      GoogleWorksheetRow row = rows.get(i);
      // Label is at value index 1 and the value at index 2; unlike the item rows, there is no
      // length check here.
      String label = row.getValues().get(1);
      String value = row.getValues().get(2);
      if (label.equals("PCF File(s)")) {
        requirementsSheet._pcfFile = value;
      }
      else if (label.equals("Status")) {
        requirementsSheet._status = value;
      }
      else if (label.equals("Owner(s)")) {
        requirementsSheet._owner = value;
      }
      else if (label.equals("Functional Area")) {
        requirementsSheet._area = value;
      }
      else {
        // Unknown labels are reported on stdout and otherwise ignored, leaving that field null.
        System.out.println("WARNING: Unrecognized header label: " + label);
      }
    }
    // Skips the null row that ended the header plus the row after it; for example, a null at index
    // 6 means items start at index 8.
    i += 2;
    for (; i < rows.size(); i++) {
      GoogleWorksheetRow row = rows.get(i);
      // Inside the item section, null rows are skipped rather than ending the loop.
      if (row == null)
        continue;
      // A row too short for a column yields null for that field instead of throwing.
      String reqID = getValueIfExists(row, 1);
      String description = getValueIfExists(row, 2);
      String comments = getValueIfExists(row, 3);      
      requirementsSheet._lineItems.add(new RequirementItem(reqID, description, comments));
    }
    return requirementsSheet;
  }

  private static String getValueIfExists(GoogleWorksheetRow row, int index) {
    if (row.getValues().size() > index) {
      return row.getValues().get(index);
    }
    return null;
  }

  private RequirementsSheet() {
  }  

}
