// Stand-in for the platform's access to the configured template source plugins.
package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.email.IEmailTemplateSource;
import gw.plugin.note.INoteTemplateSource;

public class TemplateSourceProvider {
  public IEmailTemplateSource getEmailTemplateSource() {
    return PLDependencies.getPluginConfig().getPlugin(IEmailTemplateSource.class);
  }

  public INoteTemplateSource getNoteTemplateSource() {
    return PLDependencies.getPluginConfig().getPlugin(INoteTemplateSource.class);
  }
}
