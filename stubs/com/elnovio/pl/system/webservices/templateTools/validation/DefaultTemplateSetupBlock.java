// Stand-in for the platform's setup of a template's script host: one symbol (without value) per name and type.
package com.elnovio.pl.system.webservices.templateTools.validation;

import gw.api.webservice.templateTools.validation.NameTypePair;
import gw.document.TemplatePluginUtils;
import gw.plugin.script.IScriptHost;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DefaultTemplateSetupBlock implements TemplatePluginUtils.TemplateSetupBlock {
  private final List<NameTypePair> _symbols;

  public DefaultTemplateSetupBlock(List<NameTypePair> symbols) {
    _symbols = symbols;
  }

  public void execute(IScriptHost host) {
    for (NameTypePair symbol : _symbols) {
      host.putSymbol(symbol.getName(), symbol.getType(), null);
    }
  }

  /** The symbol names in lower case. */
  public Set<String> getDefinedSymbolNames() {
    Set<String> names = new LinkedHashSet<String>();
    for (NameTypePair symbol : _symbols) {
      names.add(symbol.getName().toLowerCase());
    }
    return Collections.unmodifiableSet(names);
  }
}
