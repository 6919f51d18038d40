package com.elnovio.pl.system.integration.adapter;

import com.elnovio.pl.system.integration.plugins.internal.TemplateDataConverter;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.pl.persistence.core.Bean;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Test double that ignores the bean and template suffix and returns one fixed string, which
 * setConvertedValue can change between calls.
 */
public class TemplateDataConverterMock
    implements TemplateDataConverter {

  private String _convertedValue;

  public TemplateDataConverterMock() {
    this("");
  }

  /**
   * The map is rendered in java.util.Properties file format, so a caller that parses the result
   * back as Properties sees the same key/value pairs; keys and values must be Strings or store
   * fails.
   */
  public TemplateDataConverterMock(Map<?, ?> data) {
    this(toString(data));
  }

  /**
   * Test implementation to override bean conversion method to return arbitrary value. For instance,
   * we might want the contact external ID to always convert to 12345 so we presuming the contactDTO
   * generated from the BeanConverter will have ExternalID '12345'
   */
  public TemplateDataConverterMock(String convertedValue) {
    _convertedValue = convertedValue;
  }

  @Override
  public String convertBeanToExternal(Bean toBeConverted)
  throws XMLDataConversionException {
    return _convertedValue;
  }

  @Override
  public String convertBeanToExternal(Bean toBeConverted, String templateSuffix)
  throws XMLDataConversionException {
    return _convertedValue;
  }

  public void setConvertedValue(String convertedValue) {
    _convertedValue = convertedValue;
  }

  private static String toString(Map<?, ?> data) {
    Properties properties = new Properties();
    properties.putAll(data);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      // A null comment still writes the timestamp comment line that Properties.store always emits,
      // so the string is not just the key lines.
      properties.store(buf, null);
    } catch (IOException e) {
      // Writing to an in-memory buffer is not expected to fail; the checked exception is wrapped
      // so the constructor needs no throws clause.
      throw new RuntimeException(e);
    }
    return StreamUtil.toString(buf.toByteArray());
  }

}
