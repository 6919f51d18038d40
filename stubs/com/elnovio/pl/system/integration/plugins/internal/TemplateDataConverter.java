// Stand-in for the platform's plugin interface that converts a bean to external text with a template.
package com.elnovio.pl.system.integration.plugins.internal;

import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.pl.persistence.core.Bean;

public interface TemplateDataConverter extends InternalPlugin {
  String convertBeanToExternal(Bean toBeConverted) throws XMLDataConversionException;

  String convertBeanToExternal(Bean toBeConverted, String templateSuffix) throws XMLDataConversionException;
}
