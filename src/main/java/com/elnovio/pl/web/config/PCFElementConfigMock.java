/*
 * Records the id it was built with and collects named mock attributes in a map. Generating
 * elements returns a PCFElementMock carrying that id.
 */
package com.elnovio.pl.web.config;

import java.util.HashMap;
import java.util.Map;

public class PCFElementConfigMock extends PCFElementConfig {
  public PCFElementConfigMock (String s) {
    id = s;
    _mockAttributes = new HashMap();
  }

  public void addMockAttribute (String name, Object value) {
    _mockAttributes.put(name, value);
  }

  private Map _mockAttributes;
  /**
   * Sets buildPCFElementsCalled so a test can check that generation ran; each call builds a new
   * mock element.
   */
  public PCFElement generatePCFElements () {
    buildPCFElementsCalled = true;
    PCFElementMock mock = new PCFElementMock();
    mock.setId(id);
    return mock;

  }

  public boolean buildPCFElementsCalled;
  public String id;
}
