/*
 * Wraps a Properties bag and reads datagen parameters from it. The typed getters turn a missing
 * value, or one that fails to parse, into an IllegalArgumentException naming the parameter, while
 * getProperty returns null for absent keys.
 */
package com.elnovio.pl.system.performance.api;

import java.util.Properties;

//simple bucket for properties bag
public class PerfDatagenProperties {
  private Properties _properties;
  
  public PerfDatagenProperties(Properties props) {
    _properties = props;
  }
  
  // parse and validate
  public int getTotalUnits() {
   return getInt(IPerfDatagen.UNITS_PARAM_NAME);
  }  
  
  /**
   * A missing value already fails in getString; a present but non-numeric value such as "9k" fails
   * here with a message quoting it.
   */
  private int getInt(String name) {
    String value = getString(name);
    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("parameter <" + name + "> expected to be an int type but was <" + value + ">");
    }
  }
  
  private long getLong(String name) {
    String value = getString(name);
    try {
      return Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("parameter <" + name + "> expected to be an long type but was <" + value + ">");
    }
  }
  
  public String getString(String name) {
    String value = _properties.getProperty(name);
    if (value == null) {
      throw new IllegalArgumentException("parameter <" + name + "> is missing");
    }
    return value;
  }
 
  public long getStartingProductId() {
    return getLong(IPerfDatagen.STARTING_PRODUCT_ID_PARAM_NAME);
  }
  
  /**
   * Unlike getString, returns null for an absent key.
   */
  public String getProperty(String key) {
    return _properties.getProperty(key);
  }
  
  public Properties getPorperties() {
    return _properties;
  }
}
