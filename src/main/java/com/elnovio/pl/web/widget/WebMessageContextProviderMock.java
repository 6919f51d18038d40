/*
 * Hand-settable WebMessageContextProvider. Tests assign the context and the parent context through
 * the setters, and the getters return whatever was last assigned, or null before that.
 */
package com.elnovio.pl.web.widget;

public class WebMessageContextProviderMock implements WebMessageContextProvider
{
  public WebMessageContext getWebMessageContext() {
    return _webMessageContext;
  }

  public WebMessageContext getParentWebMessageContext() {
    return _parentWebMessageContext;
  }

  public String getKeyToAccessParentMessageContext() {
    return _id;
  }

  public void setWebMessageContext(WebMessageContext webMessageContext) {
    _webMessageContext = webMessageContext;
  }

  public void setParentWebMessageContext(WebMessageContext parentWebMessageContext) {
    _parentWebMessageContext = parentWebMessageContext;
  }

  /**
   * The key is this instance's Object hashCode written as a decimal string. It is fixed when the
   * object is built and is returned as the key for the parent context.
   */
  private String _id = "" + hashCode();
  private WebMessageContext _webMessageContext;
  private WebMessageContext _parentWebMessageContext;
}
