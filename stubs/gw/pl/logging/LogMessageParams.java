// Stand-in for the platform's named parameters of a log message.
package gw.pl.logging;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogMessageParams {
  private final Map<String, Object> _params = new LinkedHashMap<String, Object>();

  public Map<String, Object> asMap() {
    return _params;
  }
}
