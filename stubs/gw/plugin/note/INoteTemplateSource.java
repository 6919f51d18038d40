// Stand-in for the platform's plugin interface of a store of note templates.
package gw.plugin.note;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.i18n.ILocale;

import java.util.Map;

public interface INoteTemplateSource extends InternalPlugin {
  INoteTemplateDescriptor[] getNoteTemplates(ILocale locale, Map valuesToMatch);

  INoteTemplateDescriptor getNoteTemplate(ILocale locale, String templateId);
}
