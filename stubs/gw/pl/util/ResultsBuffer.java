// Replacement for the platform's buffer of a tool operation's report: lines, then a summary of the errors (or
// warnings) under an optional heading, or the completion note.
package gw.pl.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ResultsBuffer {
  public static final Supplier<String> OPERATION_COMPLETE_SUFFIX = () -> "Operation completed successfully.\n";
  public static final Supplier<String> OPERATION_FAILED_SUFFIX = () -> "\nOperation failed with errors:\n";
  public static final Supplier<String> OPERATION_WARNINGS_SUFFIX = () -> "\nOperation completed with warnings:\n";
  public static final Supplier<String> ERRORS_FOR_STRING = () -> "Errors for: ";
  public static final Supplier<String> EXPRESSION_TYPE_VALIDATION_CONTEXT_STRING = () -> "expression type validation\n";

  private static final String INDENT = "  ";

  private final StringBuilder _lines = new StringBuilder();
  private final List<String> _errors = new ArrayList<String>();
  private final List<String> _warnings = new ArrayList<String>();
  private String _errorContext;

  public void appendLine(String line) {
    _lines.append(line).append('\n');
  }

  public void appendError(String error) {
    appendLine(error);
    _errors.add(error);
  }

  public void appendWarning(String warning) {
    appendLine(warning);
    _warnings.add(warning);
  }

  /** Adds the other buffer's lines, errors and warnings, each line indented by the prefix. */
  public void append(ResultsBuffer other, String prefix) {
    for (String line : other._lines.toString().split("\n", -1)) {
      if (line.length() > 0) {
        _lines.append(prefix).append(line).append('\n');
      }
    }
    for (String error : other._errors) {
      _errors.add(prefix + error);
    }
    for (String warning : other._warnings) {
      _warnings.add(prefix + warning);
    }
    if (_errorContext == null) {
      _errorContext = other._errorContext;
    }
  }

  /** The heading of the error summary (ends with its own line break). */
  public void setErrorContext(String errorContext) {
    _errorContext = errorContext;
  }

  public boolean hasErrors() {
    return !_errors.isEmpty();
  }

  public boolean hasWarnings() {
    return !_warnings.isEmpty();
  }

  public String getResults() {
    StringBuilder results = new StringBuilder(_lines);
    if (hasErrors()) {
      results.append(OPERATION_FAILED_SUFFIX.get());
      if (_errorContext != null) {
        results.append(ERRORS_FOR_STRING.get()).append(_errorContext);
      }
      for (String error : _errors) {
        results.append(INDENT).append(error.trim()).append("\n\n");
      }
    } else if (hasWarnings()) {
      results.append(OPERATION_WARNINGS_SUFFIX.get());
      for (String warning : _warnings) {
        results.append(INDENT).append(warning.trim()).append("\n\n");
      }
    } else {
      results.append(OPERATION_COMPLETE_SUFFIX.get());
    }
    return results.toString();
  }
}
