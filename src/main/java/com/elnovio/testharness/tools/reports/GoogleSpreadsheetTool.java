/*
 * Command-line entry point that logs in to the Google Spreadsheets service with a password taken
 * from a system property. It lists and prints every visible spreadsheet and indexes them by title.
 * It then loads one spreadsheet's worksheets through RequirementsDocument with a filter,
 * discarding the resulting document.
 */
package com.elnovio.testharness.tools.reports;

import com.google.gdata.client.spreadsheet.FeedURLFactory;
import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleSpreadsheetTool {
  public static void main(String[] args) throws Exception {
    new GoogleSpreadsheetTool().loadRequirementsSpreadsheet();
  }

  public void loadRequirementsSpreadsheet() throws Exception {
    Map<String, SpreadsheetEntry> spreadSheetMap = new HashMap<String, SpreadsheetEntry>();
    SpreadsheetService myService = new SpreadsheetService("example-tests-0.1");
    String credentials = "tester@mail.example";
    myService.setUserCredentials(credentials, System.getProperty("spreadsheet.password", "PASSWORD"));
// Define the URL to request.
    URL SPREADSHEET_FEED_URL = FeedURLFactory.getDefault().getSpreadsheetsFeedUrl();
// Make a request to the API and get all spreadsheets.
    SpreadsheetFeed feed = myService.getFeed(SPREADSHEET_FEED_URL,
        SpreadsheetFeed.class);
    List<SpreadsheetEntry> spreadsheets = feed.getEntries();
// Iterate through all of the spreadsheets returned
    for (SpreadsheetEntry entry : spreadsheets) {
// Print the title of this spreadsheet to the screen
      System.out.println("Entry: " + entry.getTitle().getPlainText());
      // Spreadsheets that share a title overwrite earlier ones in the map, so the last one listed
      // wins.
      spreadSheetMap.put(entry.getTitle().getPlainText(), entry);
    }

    WorksheetFilter filter = new WorksheetFilter() {
      @Override
      public boolean accept(String worksheetTitle) {
        // Skips the worksheet titled exactly Coverages and any worksheet whose title contains
        // Deprecated.
        return !worksheetTitle.equals("Coverages") && !worksheetTitle.contains("Deprecated");
      }
    };
    // If no spreadsheet has this title, get returns null and fromGoogleSpreadsheet fails when it
    // reads the title.
    SpreadsheetEntry spreadsheetEntry = spreadSheetMap.get("BOP Requirements");
    RequirementsDocument.fromGoogleSpreadsheet(spreadsheetEntry, myService, filter);
    System.out.println("Done!");
  }
}
