// Stand-in for the platform's renderer of web page templates.
package com.elnovio.pl.web.template;

public interface WebTemplateRenderer {
  void reload();
}
