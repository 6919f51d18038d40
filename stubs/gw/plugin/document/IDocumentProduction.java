// Stand-in for the platform's plugin interface that produces documents from templates.
package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Document;

import gw.document.DocumentContentsInfo;

import java.util.Map;

public interface IDocumentProduction extends InternalPlugin {
  boolean asynchronousCreationSupported(IDocumentTemplateDescriptor documentTemplate);

  boolean synchronousCreationSupported(IDocumentTemplateDescriptor documentTemplate);

  String createDocumentAsynchronously(IDocumentTemplateDescriptor documentTemplate, Map symbolValues, Map callbackData);

  DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor documentTemplate, Map symbolValues, Document documentRequest);
}
