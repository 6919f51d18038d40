/*
 * Feeds the converter's main a SpreadsheetML workbook and an output folder, and checks the CSV
 * written for each worksheet, named after the sheet. Cells are rendered by their declared type,
 * and the sheet named _Hidden gets no file.
 */
package com.elnovio.pl.system.exim.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelXmlToCsvConverterTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @Test
  public void mainWritesOneCsvPerSheet() throws Exception {
    File xml = _tmp.newFile("book.xml");
    File out = _tmp.newFolder("out");
    Files.write(xml.toPath(), ("<?xml version=\"1.0\"?>\n"
            + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
            + " <Worksheet ss:Name=\"People\"><Table>\n"
            + "  <Row><Cell><Data ss:Type=\"String\">Name</Data></Cell><Cell><Data ss:Type=\"String\">Age</Data></Cell>"
            + "<Cell><Data ss:Type=\"String\">Member</Data></Cell><Cell><Data ss:Type=\"String\">Joined</Data></Cell></Row>\n"
            + "  <Row><Cell><Data ss:Type=\"String\">Smith, \"Jo\"</Data></Cell><Cell><Data ss:Type=\"Number\">42.0</Data></Cell>"
            + "<Cell><Data ss:Type=\"Boolean\">1</Data></Cell><Cell><Data ss:Type=\"DateTime\">2020-03-04T00:00:00.000</Data></Cell></Row>\n"
            + "  <Row><Cell><Data ss:Type=\"String\">Lee</Data></Cell><Cell ss:Index=\"3\"><Data ss:Type=\"Boolean\">0</Data></Cell>"
            + "<Cell><Data ss:Type=\"Number\">2.5</Data></Cell></Row>\n"
            + " </Table></Worksheet>\n"
            + " <Worksheet ss:Name=\"Totals\"><Table><Row><Cell><Data ss:Type=\"Number\">7</Data></Cell>"
            + "<Cell><Data ss:Type=\"DateTime\">2026-06-30T12:00:00.000</Data></Cell><Cell><Data ss:Type=\"DateTime\">1899-12-31T14:30:00.000</Data></Cell></Row></Table></Worksheet>\n"
            + " <Worksheet ss:Name=\"_Hidden\"><Table><Row><Cell><Data ss:Type=\"String\">x</Data></Cell></Row></Table></Worksheet>\n"
            + "</Workbook>\n").getBytes(StandardCharsets.UTF_8));

    ExcelXmlToCsvConverter.main(new String[]{xml.getPath(), out.getPath()});

    // Row by row: the comma and quotes in Smith, "Jo" force quoting with doubled quotes; Number
    // 42.0 prints as 42; Boolean 1 and 0 become TRUE and FALSE; a midnight date prints as 3/4/2020
    // with no time; ss:Index="3" moves Lee's Boolean to the third column, leaving Age empty.
    assertEquals("Name,Age,Member,Joined\n\"Smith, \"\"Jo\"\"\",42,TRUE,3/4/2020\nLee,,FALSE,2.5\n", read(new File(out, "People.csv")));
    // A date with a time of day adds the time in 12-hour form, while the 1899-12-31 value prints
    // as the time alone, 2:30:00 PM.
    assertEquals("7,6/30/2026 12:00:00 PM,2:30:00 PM\n", read(new File(out, "Totals.csv")));
    assertFalse(new File(out, "_Hidden.csv").exists());
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
