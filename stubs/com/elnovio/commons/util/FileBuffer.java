// Replacement for the platform's text buffer that is compared with a file line by line (ignored lines skipped).
package com.elnovio.commons.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileBuffer {
  private final StringWriter _buffer = new StringWriter();

  public Writer getWriter() {
    return _buffer;
  }

  /** Blank lines take no part in the comparison. */
  protected boolean lineShouldBeIgnored(String line) {
    return line.trim().length() == 0;
  }

  protected boolean areDifferent(String line1, String line2) {
    return !line1.equals(line2);
  }

  /** The first line where the file and the buffer differ, or null when they match. */
  public SingleDiffRepresentation getFirstDiff(File file) throws IOException {
    List<String> expected = significantLines(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    List<String> actual = significantLines(_buffer.toString());
    for (int i = 0; i < Math.max(expected.size(), actual.size()); i++) {
      String fileLine = i < expected.size() ? expected.get(i) : null;
      String bufferLine = i < actual.size() ? actual.get(i) : null;
      if (fileLine == null || bufferLine == null || areDifferent(fileLine, bufferLine)) {
        return new SingleDiffRepresentation(file, i + 1, fileLine, bufferLine);
      }
    }
    return null;
  }

  private List<String> significantLines(String text) throws IOException {
    List<String> lines = new ArrayList<String>();
    BufferedReader reader = new BufferedReader(new StringReader(text));
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      if (!lineShouldBeIgnored(line)) {
        lines.add(line);
      }
    }
    return lines;
  }

  public static class SingleDiffRepresentation {
    private final File _file;
    private final int _lineNumber;
    private final String _fileLine;
    private final String _bufferLine;

    public SingleDiffRepresentation(File file, int lineNumber, String fileLine, String bufferLine) {
      _file = file;
      _lineNumber = lineNumber;
      _fileLine = fileLine;
      _bufferLine = bufferLine;
    }

    public String toString() {
      return _file.getName() + " line " + _lineNumber + ": file has <" + _fileLine + "> but the buffer has <" + _bufferLine + ">";
    }
  }
}
