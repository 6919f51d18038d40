// Stand-in for the platform's provider of a widget's message context and its parent's.
package com.elnovio.pl.web.widget;

public interface WebMessageContextProvider {
  WebMessageContext getWebMessageContext();

  WebMessageContext getParentWebMessageContext();

  String getKeyToAccessParentMessageContext();
}
