// Stand-in for the platform's gw.pl.util.csv.CSVBuilder: writes comma-separated lines of already escaped values.
package gw.pl.util.csv;

import java.io.IOException;
import java.io.Writer;

public class CSVBuilder {
  private final Writer _writer;
  private boolean _lineStarted;

  public CSVBuilder(Writer writer) {
    _writer = writer;
  }

  /** Appends one value to the current line, after a comma unless it is the line's first. */
  public CSVBuilder add(String value) throws IOException {
    if (_lineStarted) {
      _writer.write(',');
    }
    if (value != null) {
      _writer.write(value);
    }
    _lineStarted = true;
    return this;
  }

  /** Ends the current line. */
  public CSVBuilder newLine() throws IOException {
    _writer.write('\n');
    _lineStarted = false;
    return this;
  }
}
