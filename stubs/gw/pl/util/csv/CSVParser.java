// Replacement for the platform's CSV reader: one record per line, fields split at commas (RFC 4180 quotes).
package gw.pl.util.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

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
    if (line == null) {
      return null;
    }
    List<String> fields = new ArrayList<String>();
    StringBuilder field = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (quoted) {
        if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
          field.append('"');
          i++;
        } else if (c == '"') {
          quoted = false;
        } else {
          field.append(c);
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == ',') {
        fields.add(field.toString());
        field.setLength(0);
      } else {
        field.append(c);
      }
    }
    fields.add(field.toString());
    return fields.toArray(new String[0]);
  }
}
