/*
 * Runs the converter on the XML master with a collector that captures each worksheet's CSV in a
 * CsvFileBuffer instead of on disk, then compares those buffers with the .csv files in a gen
 * directory and fails a JUnit assertion listing every mismatch. Mismatches are keyed by worksheet
 * name: a file without a worksheet, a worksheet without a file, or the first difference the buffer
 * reports. getDifferences removes entries from the collector's map, so it gives a meaningful
 * result only once, after execute.
 */
package com.elnovio.pl.system.exim.excel;

import com.elnovio.commons.util.FileBuffer;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import junit.framework.Assert;

/**
 * A class used in verifying that generated CSV files are up to date with respect to
 * a master XML (spreadsheetML) file.
 * <p>
 * Uses a CsvFileBuffer to represent the current state of the contents of a CSV file.
 */
public class ExcelXmlToCsvUpToDateVerifier {

	private final File _xmlFile;

	public ExcelXmlToCsvUpToDateVerifier(File xmlFile) {
		_xmlFile = xmlFile;
	}

	public void assertUpToDate() throws IOException, XMLStreamException, ParseException {

		CsvOutputCollector csvOutputCollector = new CsvOutputCollector();
		ExcelXmlToCsvConverter xmlToCsvConverter = new ExcelXmlToCsvConverter(_xmlFile.getPath(), csvOutputCollector);
		xmlToCsvConverter.execute();
		// An empty map means every generated CSV matched its file.
		Map conflictsByWorksheet = csvOutputCollector.getDifferences();
		if (! conflictsByWorksheet.isEmpty()) {
			StringBuffer buf = new StringBuffer();
			buf.append("Generated files are not in sync with \"")
				.append(_xmlFile).append("\". Problems:\n");
			Iterator iter = conflictsByWorksheet.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				buf
					.append("  ")
					.append(entry.getKey())
					.append(": ")
					.append(entry.getValue())
					.append('\n');
			}
			buf.append("To fix this, run the 'genSystemData' task.\n");

			Assert.fail(buf.toString());
		}
	}

	private File getCsvDir() {
		// Two levels up from the XML file: for data/xml/book.xml this is data/gen.
		return new File(_xmlFile.getParentFile().getParentFile(), "gen");
	}

	private class CsvOutputCollector
			implements ExcelXmlToCsvConverter.CsvOutputFinder {
		/**
		 * Filled during execute; getDifferences removes each entry matched to a file, so leftovers
		 * are worksheets with no file.
		 */
		private final HashMap _generatedCsvByWorksheetName = new HashMap();
		private static final String CSV_EXTENSION = ".csv";

		public Writer getWriterForWorksheetName(String worksheetName) throws IOException {
			// Same skip rule as the filesystem finder, so both produce the same set of worksheets.
			if (worksheetName.startsWith("_") || worksheetName.startsWith("#")) {
				return null;
			}
			CsvFileBuffer fileBuffer = new CsvFileBuffer();
			_generatedCsvByWorksheetName.put(worksheetName, fileBuffer);
			return fileBuffer.getWriter();
		}

		public Map getDifferences() throws IOException {
			HashMap result = new HashMap();
			// step 1 - foreach csv file in the csv dir:
			//	diff with generated content.
			File csvDir = getCsvDir();
			File[] csvFiles = csvDir.listFiles( new FileFilter() {
				public boolean accept(File pathname) {
					return FileUtil.isFile(pathname) && pathname.getName().endsWith(CSV_EXTENSION);
				}
			});
			for (int i = 0; i < csvFiles.length; i++) {
				File csvFile = csvFiles[i];
				String worksheetName = getWorksheetName(csvFile);
				// Removing the match here is what leaves only unmatched worksheets for step 2.
				CsvFileBuffer generatedCsv = (CsvFileBuffer) _generatedCsvByWorksheetName.remove(worksheetName);
				if (generatedCsv == null) {
					result.put(worksheetName, "Found file with no corresponding worksheet.");
				} else {
					FileBuffer.SingleDiffRepresentation diff = generatedCsv.getFirstDiff(csvFile);
					if (diff != null) {
						result.put(worksheetName, diff.toString());
					}
				}
			}
			// step 2 - iterate over _generatedCsvByWorksheetName, adding entries from there.
			Iterator iter = _generatedCsvByWorksheetName.keySet().iterator();
			while (iter.hasNext()) {
				String worksheetName = (String)iter.next();
				result.put(worksheetName, "No file found");
			}

			return result;
		}

		private String getWorksheetName(File csvFile) {
			String csvFileName = csvFile.getName();
			String worksheetName =
					csvFileName.substring(0, csvFileName.length() - CSV_EXTENSION.length());
			return worksheetName;
		}
	}


}
