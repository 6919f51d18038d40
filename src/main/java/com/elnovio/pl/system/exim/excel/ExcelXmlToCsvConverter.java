/*
 * Streams a SpreadsheetML workbook with StAX and writes each worksheet as CSV to a writer that a
 * CsvOutputFinder supplies for the worksheet's name. processXml sends start, end and character
 * events to small handlers that share mutable state: the current writer and CSVBuilder, the
 * 1-based column counter, the current Data type and the pending cell text. Cell text is formatted
 * by its Data type before it is escaped and added, and columns skipped via a Cell Index attribute
 * are filled with empty fields. The writer is closed at each worksheet end and again during
 * cleanup after parsing, so one instance carries parser state through a single execute call.
 */
package com.elnovio.pl.system.exim.excel;

import com.google.common.collect.Sets;

import gw.pl.util.FileUtil;
import gw.pl.util.StringUtil;
import gw.pl.util.csv.CSVBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.stream.StreamSource;

public class ExcelXmlToCsvConverter {
  private static final String SPREADSHEET_NAMESPACE =
          "urn:schemas-microsoft-com:office:spreadsheet";
  private static final QName WORKSHEET_ELEMENT = new QName(SPREADSHEET_NAMESPACE, "Worksheet");
  private static final QName ROW_ELEMENT = new QName(SPREADSHEET_NAMESPACE, "Row");
  private static final QName CELL_ELEMENT = new QName(SPREADSHEET_NAMESPACE, "Cell");
  private static final QName DATA_ELEMENT = new QName(SPREADSHEET_NAMESPACE, "Data");
  /**
   * The four element names of interest, in the spreadsheet namespace.
   */
  private static final Set<QName> ELEMENTS =
          Sets.newHashSet(WORKSHEET_ELEMENT, ROW_ELEMENT, CELL_ELEMENT, DATA_ELEMENT);
  private static final QName WORKSHEET_NAME_ATTRIBUTE = new QName(SPREADSHEET_NAMESPACE, "Name");
  private static final QName CELL_INDEX_ATTRIBUTE = new QName(SPREADSHEET_NAMESPACE, "Index");
  private static final QName DATA_TYPE_ATTRIBUTE = new QName(SPREADSHEET_NAMESPACE, "Type");
  private static final String NUMBER_TYPE = "Number";
  private static final String DATETIME_TYPE = "DateTime";
  private static final String BOOLEAN_TYPE = "Boolean";
  private static final EventFilter EVENT_FILTER = new EventFilter() {
    @Override
    public boolean accept(XMLEvent event) {
      // Because && binds tighter than ||, the last clause accepts only character events that are
      // CDATA sections.
      return (event.isStartElement() && ELEMENTS.contains(event.asStartElement().getName()))
            || (event.isEndElement() && ELEMENTS.contains(event.asEndElement().getName()))
            || event.isCharacters() && event.asCharacters().isCData();
    }
  };

  private final CsvOutputFinder _outputFinder;
  private final StreamSource _excelXmlFile;
  private final SimpleDateFormat _inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
  private final SimpleDateFormat _dateFormat = new SimpleDateFormat("M/d/yyyy");
  private final SimpleDateFormat _timeFormat = new SimpleDateFormat("h:mm:ss a");
  private final SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("M/d/yyyy h:mm:ss a");
  private Writer _writer;
  private CSVBuilder _csv;
  /**
   * 1-based column of the next field to be written in the current row.
   */
  private int _cellIndex;
  /**
   * Non-null only between a Data start and end tag, so character events outside Data are ignored.
   */
  private String _dataType;
  /**
   * Reset to "" at each Cell start, so a Cell without Data still writes an empty field.
   */
  private String _data;

  public ExcelXmlToCsvConverter(String excelFile, String outDir)
          throws FileNotFoundException {
    this(excelFile, new FilesystemCsvOutputFinder(outDir));
  }

  ExcelXmlToCsvConverter(String excelFile, CsvOutputFinder finder)
          throws FileNotFoundException {
    this(new StreamSource(new FileInputStream(excelFile)), finder);
  }

  ExcelXmlToCsvConverter(StreamSource excelFile, CsvOutputFinder finder) {
    _excelXmlFile = excelFile;
    _outputFinder = finder;
  }

  public void execute()
          throws IOException, XMLStreamException, ParseException {
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    // Coalescing delivers adjacent text and CDATA as one Characters event; characters() replaces
    // _data, so without it only the last chunk of a value would survive.
    inputFactory.setProperty(XMLInputFactory.IS_COALESCING, true);
    // References to external entities are not resolved while parsing.
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    XMLEventReader reader = inputFactory.createXMLEventReader(_excelXmlFile);
    // The nested finally blocks close the filtered reader, then the current CSV writer, then the
    // base reader, each running even if an earlier close or the parse throws.
    try {
      XMLEventReader filteredReader =
              inputFactory.createFilteredReader(reader, EVENT_FILTER);
      try {
        processXml(reader);
      } finally {
        try {
          filteredReader.close();
        } finally {
          cleanParserState();
        }
      }
    } finally {
      reader.close();
    }
  }

  private void processXml(final XMLEventReader reader)
          throws XMLStreamException, IOException, ParseException {
    while (reader.hasNext()) {
      final XMLEvent event = reader.nextEvent();
      if (event.isStartElement()) {
        final StartElement element = event.asStartElement();
        final QName name = element.getName();
        if (WORKSHEET_ELEMENT.equals(name)) {
          startWorksheet(element);
        } else if (ROW_ELEMENT.equals(name)) {
          startRow();
        } else if (CELL_ELEMENT.equals(name)) {
          startCell(element);
        } else if (DATA_ELEMENT.equals(name)) {
          startData(element);
        }
      } else if (event.isEndElement()) {
        final EndElement element = event.asEndElement();
        final QName name = element.getName();
        if (WORKSHEET_ELEMENT.equals(name)) {
          endWorksheet();
        } else if (ROW_ELEMENT.equals(name)) {
          endRow();
        } else if (CELL_ELEMENT.equals(name)) {
          endCell();
        } else if (DATA_ELEMENT.equals(name)) {
          endData();
        }
      } else if (event.isCharacters()) {
        final Characters chars = event.asCharacters();
        characters(chars);
      }
    }
  }

  private void startWorksheet(final StartElement worksheet)
          throws IOException {
    // A Worksheet without the Name attribute makes getValue throw here.
    String worksheetName = worksheet.getAttributeByName(WORKSHEET_NAME_ATTRIBUTE).getValue();
    _writer = _outputFinder.getWriterForWorksheetName(worksheetName);
    // A null writer leaves _csv null, so writeCellData and writeNewLine drop every field of that
    // worksheet.
    _csv = _writer == null ? null : new CSVBuilder(_writer);

  }

  private void startRow() {
    _cellIndex = 1; // 1-based
  }

  private void startCell(final StartElement cell)
          throws IOException {
    _data = "";
    final Attribute attr = cell.getAttributeByName(CELL_INDEX_ATTRIBUTE);
    if (attr != null) {
      // Example: after a cell in column 1, _cellIndex is 2; a cell with Index 5 writes empty
      // fields for columns 2 to 4, leaving _cellIndex at 5, and endCell then writes it and moves
      // to 6. An Index not above _cellIndex writes nothing, and a non-numeric one throws
      // NumberFormatException.
      int index = Integer.valueOf(attr.getValue());
      while (index > _cellIndex) {
        writeCellData("");
        ++_cellIndex;
      }
    }
  }

  private void startData(final StartElement data) {
    // Every Data element must carry a Type attribute, or getValue throws.
    _dataType = data.getAttributeByName(DATA_TYPE_ATTRIBUTE).getValue();
  }

  private void characters(final Characters chars)
          throws IOException, ParseException {
    if (_dataType != null) {
      // The text is formatted at once, so a parse failure surfaces while reading the Data element.
      _data = formatData(chars.getData());
    }
  }

  private void endData() {
    // Clearing the type keeps text between the Data end tag and the Cell end tag from overwriting
    // the value.
    _dataType = null;
  }

  private void endCell()
          throws IOException {
    writeCellData(_data);
    ++_cellIndex;
  }

  private void endRow()
          throws IOException {
    // Rows are not padded to a common width, so lines can hold different numbers of fields.
    writeNewLine();
  }

  private void endWorksheet()
          throws IOException {
    closeWriter();
  }

  private String formatData(final String inputData)
          throws ParseException {
    String outputData;
    if (_dataType.equals(NUMBER_TYPE)) {
      Double number = Double.valueOf(inputData);
      // Whole numbers drop the fraction: "3.0" gives "3", "2.5" stays "2.5". For 1e20, longValue
      // saturates at Long.MAX_VALUE, the comparison fails and the output is "1.0E20".
      if (number.doubleValue() == number.longValue()) {
        outputData = String.valueOf(number.longValue());
      } else {
        outputData = number.toString();
      }
    } else if (_dataType.equals(DATETIME_TYPE)) {
      // The input must match the pattern including milliseconds, or ParseException propagates out
      // of execute.
      Date date = _inputFormat.parse(inputData);
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      Format format;
      // A year of 1899 or earlier is treated as a time-only value, giving h:mm:ss a. Otherwise
      // midnight gives the date alone, and any other time gives date plus time.
      if (hasDateInfo(cal)) {
        if (hasTimeInfo(cal)) {
          format = _dateTimeFormat;
        } else {
          format = _dateFormat;
        }
      } else {
        format = _timeFormat;
      }
      outputData = format.format(date);
    } else if (_dataType.equals(BOOLEAN_TYPE)) {
      // Only "0" maps to FALSE; any other text, including an empty string, gives TRUE.
      outputData = "0".equals(inputData) ? "FALSE" : "TRUE";
    } else {
      // String or other (simply output the data)
      outputData = inputData;
    }
    return outputData;
  }

  private void writeCellData(final String data)
          throws IOException {
    if (_csv != null) {
      _csv.add(StringUtil.escapeForCSV(data, true));
    }
  }

  private void writeNewLine()
          throws IOException {
    if (_csv != null) {
      _csv.newLine();
    }
  }

  private void closeWriter()
          throws IOException {
    // The null check and the reset below make this safe to call twice, so cleanup after a normal
    // worksheet end does nothing.
    if (_writer != null) {
      try {
        // Flushing in try and closing in finally releases the writer even when the flush fails.
        _writer.flush();
      } finally {
        _writer.close();
      }
      _writer = null;
    }
  }

  private void cleanParserState()
          throws IOException {
    closeWriter();
  }
  
  private boolean hasTimeInfo(final Calendar cal) {
    // Milliseconds are ignored, so a value at 00:00:00.500 is formatted as a date alone.
    return cal.get(Calendar.HOUR_OF_DAY) != cal.getMinimum(Calendar.HOUR_OF_DAY)
            || cal.get(Calendar.MINUTE) != cal.getMinimum(Calendar.MINUTE)
            || cal.get(Calendar.SECOND) != cal.getMinimum(Calendar.SECOND);
  }

  private boolean hasDateInfo(final Calendar cal) {
    return cal.get(Calendar.YEAR) > 1899;
  }

  /**
   * Names beginning with "_" or "#" get no file; any other worksheet is written to outDir/name.csv
   * and the path is printed.
   */
  private static class FilesystemCsvOutputFinder
          implements CsvOutputFinder {
    private String _outDir;

    FilesystemCsvOutputFinder(String outDir) {
      _outDir = outDir;
    }

    public Writer getWriterForWorksheetName(String worksheetName)
            throws IOException {
      if (worksheetName.startsWith("_") || worksheetName.startsWith("#")) {
        return null;
      }
      String pathForCsv = _outDir + File.separator + worksheetName + ".csv";
      System.out.println("Generating " + pathForCsv);
      return new BufferedWriter(FileUtil.getFileWriter(pathForCsv));
    }
  }

  /**
   * Returning null tells the converter to skip the worksheet; the converter flushes and closes any
   * returned writer at the worksheet end.
   */
  interface CsvOutputFinder {

    public Writer getWriterForWorksheetName(String worksheetName)
            throws IOException;
  }

  /**
   * args[0] is the workbook and args[1] the output directory; a FileNotFoundException only prints
   * a skip message, while other failures propagate.
   */
  public static void main(String[] args)
          throws IOException, XMLStreamException, ParseException {
    try {
      ExcelXmlToCsvConverter converter = new ExcelXmlToCsvConverter(args[0], args[1]);
      converter.execute();
    } catch (FileNotFoundException e) {
      System.out.println("Could not find file " + args[0] + ". Skipping...");
    }
  }
}
