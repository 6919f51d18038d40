// Stand-in for the platform's plugin interface of a store of email templates.
package gw.plugin.email;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.i18n.ILocale;

import java.util.Map;

public interface IEmailTemplateSource extends InternalPlugin {
  IEmailTemplateDescriptor[] getEmailTemplates(ILocale locale, Map valuesToMatch);

  IEmailTemplateDescriptor getEmailTemplate(ILocale locale, String templateId);
}
