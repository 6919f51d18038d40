// Stand-in for the platform's validator of the note templates of the note template source.
package com.elnovio.pl.system.webservices.templateTools.validation.note;

import com.elnovio.pl.system.webservices.templateTools.TemplateSourceProvider;
import com.elnovio.pl.system.webservices.templateTools.validation.AbstractTemplateValidator;
import com.elnovio.pl.system.webservices.templateTools.validation.DefaultTemplateSetupBlock;

import gw.i18n.ILocale;
import gw.plugin.ISimpleTemplateDescriptor;

import java.util.HashMap;

public class NoteTemplateValidator extends AbstractTemplateValidator {
  TemplateSourceProvider templateSourceProvider = new TemplateSourceProvider();

  public NoteTemplateValidator(DefaultTemplateSetupBlock setupBlock) {
    super(setupBlock);
  }

  protected ISimpleTemplateDescriptor[] getTemplateDescriptors(ILocale locale) {
    return templateSourceProvider.getNoteTemplateSource().getNoteTemplates(locale, new HashMap<>());
  }

  protected ISimpleTemplateDescriptor doGetTemplateByName(ILocale locale, String templateFileName) {
    return templateSourceProvider.getNoteTemplateSource().getNoteTemplate(locale, templateFileName);
  }
}
