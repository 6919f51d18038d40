// Stand-in for the platform's validator of text templates: resolves each template's subject and body and reports
// the result per template.
package com.elnovio.pl.system.webservices.templateTools.validation;

import gw.document.TemplatePluginUtils;
import gw.i18n.ILocale;
import gw.pl.util.ResultsBuffer;
import gw.plugin.ISimpleTemplateDescriptor;

public abstract class AbstractTemplateValidator {
  private final TemplatePluginUtils.TemplateSetupBlock _setupBlock;
  TemplateResolver templateResolver;

  protected AbstractTemplateValidator(TemplatePluginUtils.TemplateSetupBlock setupBlock) {
    _setupBlock = setupBlock;
  }

  public TemplatePluginUtils.TemplateSetupBlock getSetupBlock() {
    return _setupBlock;
  }

  protected abstract ISimpleTemplateDescriptor[] getTemplateDescriptors(ILocale locale);

  protected abstract ISimpleTemplateDescriptor doGetTemplateByName(ILocale locale, String templateFileName);

  public ResultsBuffer validateAllTemplates(ILocale locale) {
    ISimpleTemplateDescriptor[] descriptors = getTemplateDescriptors(locale);
    ResultsBuffer results = new ResultsBuffer();
    results.appendLine("Found " + descriptors.length + " templates to validate. Beginning validation...");
    for (ISimpleTemplateDescriptor descriptor : descriptors) {
      results.appendLine("  Validating template: " + descriptor.getName() + "(" + descriptor.getFilename() + ")");
      results.append(validateOneTemplate(locale, descriptor), "  ");
    }
    return results;
  }

  public ResultsBuffer validateTemplate(ILocale locale, String templateName) {
    return validateOneTemplate(locale, getTemplateByName(locale, templateName));
  }

  public ISimpleTemplateDescriptor getTemplateByName(ILocale locale, String templateName) {
    ISimpleTemplateDescriptor descriptor = doGetTemplateByName(locale, templateName);
    if (descriptor == null) {
      throw new TemplateNotFoundException("Template with name " + templateName + " wasn't found for locale " + locale);
    }
    return descriptor;
  }

  public ResultsBuffer validateOneTemplate(ILocale locale, ISimpleTemplateDescriptor descriptor) {
    ResultsBuffer results = new ResultsBuffer();
    try {
      templateResolver.resolveTemplates(locale, descriptor.getSubject(), descriptor.getBody());
    } catch (RuntimeException e) {
      results.setErrorContext(descriptor.getName() + "(" + descriptor.getFilename() + ")\n");
      results.appendError(e.getMessage());
    }
    return results;
  }
}
