// Stand-in for the platform's map of typekey codes to their database ids.
package com.elnovio.pl.system.typelist;

import java.util.LinkedHashMap;
import java.util.Map;

public class TypeKeyIDMap {
  private final Map<String, Integer> _ids = new LinkedHashMap<String, Integer>();

  public void add(String code, int id) {
    _ids.put(code, id);
  }

  public Integer get(String code) {
    return _ids.get(code);
  }
}
