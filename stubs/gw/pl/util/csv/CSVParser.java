// Replacement for the platform's CSV reader: one record per line, fields split at commas (RFC 4180 quotes).
package gw.pl.util.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class CSVParser {
  private final BufferedReader _reader;

  public CSVParser(String text) {
    this(new StringReader(text));
  }

  public CSVParser(Reader reader) {
    _reader = new BufferedReader(reader);
  }

  /** The fields of the next record, or null at the end. */
  public String[] nextLine() throws IOException {
    String line = _reader.readLine();
    return line == null ? null : CSVUtil.parseLine(line);
  }
}
