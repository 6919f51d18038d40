// Stand-in for the platform's validator of the email templates of the email template source.
package com.elnovio.pl.system.webservices.templateTools.validation.email;

import com.elnovio.pl.system.webservices.templateTools.TemplateSourceProvider;
import com.elnovio.pl.system.webservices.templateTools.validation.AbstractTemplateValidator;
import com.elnovio.pl.system.webservices.templateTools.validation.DefaultTemplateSetupBlock;

import gw.i18n.ILocale;
import gw.plugin.ISimpleTemplateDescriptor;

import java.util.HashMap;

public class EmailTemplateValidator extends AbstractTemplateValidator {
  TemplateSourceProvider templateSourceProvider = new TemplateSourceProvider();

  public EmailTemplateValidator(DefaultTemplateSetupBlock setupBlock) {
    super(setupBlock);
  }

  protected ISimpleTemplateDescriptor[] getTemplateDescriptors(ILocale locale) {
    return templateSourceProvider.getEmailTemplateSource().getEmailTemplates(locale, new HashMap<>());
  }

  protected ISimpleTemplateDescriptor doGetTemplateByName(ILocale locale, String templateFileName) {
    return templateSourceProvider.getEmailTemplateSource().getEmailTemplate(locale, templateFileName);
  }
}
