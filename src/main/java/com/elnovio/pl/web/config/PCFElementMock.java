/*
 * Minimal PCF element for tests, built over a fresh default PCFElementConfig.
 */
package com.elnovio.pl.web.config;

public class PCFElementMock extends PCFElement<PCFElementConfig> {

  public PCFElementMock() {
    super(new PCFElementConfig());
  }

}
