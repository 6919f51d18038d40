// Stand-in for the platform's plugin interface of a store of document contents.
package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.document.DocumentContentsInfo;

import java.io.InputStream;

public interface IDocumentContentSourceBase extends InternalPlugin {
  boolean isInboundAvailable();

  boolean isOutboundAvailable();

  void updateDocument(String documentId, InputStream document);

  DocumentContentsInfo getDocumentContents(String documentId, boolean includeContents);
}
