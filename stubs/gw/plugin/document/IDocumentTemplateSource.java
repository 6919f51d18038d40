// Stand-in for the platform's plugin interface of a store of document templates.
package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.i18n.ILocale;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public interface IDocumentTemplateSource extends InternalPlugin {
  InputStream getTemplateAsStream(String templateId, ILocale locale) throws IOException;

  IDocumentTemplateDescriptor getDocumentTemplate(String templateId, ILocale locale);

  IDocumentTemplateDescriptor[] getDocumentTemplates(Date lastModifyDate, Map searchCriteriaMap, int resultLimit);
}
