/*
 * Wraps a labelled map so a test can assert that it is empty; on failure, the message names the
 * label and lists every entry as key=>value.
 */
package com.elnovio.testharness.assertion;

import java.util.Map;

import junit.framework.Assert;

public class MapAssertionHelper<K,V> {
  private String _description;
  private Map<K,V> _map;
  
  public MapAssertionHelper(String description, Map<K, V> map) {
    _description = description;
    _map = map;
  }
  
  public void isEmpty() {
    if (_map.isEmpty()) {
      return;
    }
    StringBuilder buffer = new StringBuilder(_description);
    buffer.append(" expected to be empty but got <");
    describMap(buffer, _map);
    buffer.append(">");
    Assert.fail(buffer.toString());
  }

  /**
   * Each entry starts on a new line, and a final newline follows the list, so the closing > sits
   * on its own line.
   */
  private StringBuilder describMap(StringBuilder buffer, Map<K, V> map) {
    for(Map.Entry<K, V> entry : map.entrySet()) {
      buffer.append("\n").append(entry.getKey()).append("=>").append(entry.getValue());
    }
    buffer.append("\n");
    return buffer;
  }
}
