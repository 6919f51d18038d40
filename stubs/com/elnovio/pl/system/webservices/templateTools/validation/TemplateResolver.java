// Stand-in for the platform's resolver of a text template's subject and body scripts; fails on a parse error.
package com.elnovio.pl.system.webservices.templateTools.validation;

import gw.i18n.ILocale;

public interface TemplateResolver {
  void resolveTemplates(ILocale locale, String subject, String body);
}
