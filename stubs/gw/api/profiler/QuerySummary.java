// Stand-in for the platform's gw.api.profiler.QuerySummary: only the message shown where a query has no stack trace.
package gw.api.profiler;

import com.elnovio.commons.util.TruncatedString;

public final class QuerySummary {
  public static final TruncatedString ENABLE_STACKTRACE_MESSAGE =
      new TruncatedString("Enable query stack traces in the profiler to see this", 100);

  private QuerySummary() {
  }
}
