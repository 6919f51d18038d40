/*
 * Document production plugin that supports only synchronous creation. Every synchronous call
 * returns the fixed GENERATED_CONTENT text whatever template, symbol values or request it is
 * given. Asynchronous creation throws UnsupportedOperationException, which matches
 * asynchronousCreationSupported returning false.
 */
package com.elnovio.pl.plugin.document.internal;

import entity.Document;

import gw.document.DocumentContentsInfo;
import gw.plugin.document.IDocumentProduction;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Map;

public class BaseDocumentProductionMock implements IDocumentProduction
{
  /**
   * Tests can compare produced document contents against this constant.
   */
  public static final String GENERATED_CONTENT = "Generated content";

  public boolean asynchronousCreationSupported(IDocumentTemplateDescriptor documentTemplate)
  {
    return false;
  }

  public String createDocumentAsynchronously(IDocumentTemplateDescriptor documentTemplate, Map symbolValues)
  {
    throw new UnsupportedOperationException("DocumentSourceMock does not support asynchronous creation");
  }

  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor documentTemplate, Map symbolValues)
  {
    // The template and symbol values are not read; null goes as the third constructor argument.
    return new DocumentContentsInfo(DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS, GENERATED_CONTENT, null);
  }

  public boolean synchronousCreationSupported(IDocumentTemplateDescriptor documentTemplate) {
    return true;
  }

  // Delegates to the two-argument form, which does not support asynchronous creation.
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor documentTemplate, Map symbolValues, Map callbackData)
  {
    return createDocumentAsynchronously(documentTemplate, symbolValues);
  }

  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor documentTemplate, Map symbolValues, Document documentRequest)
  {
    // Same fixed content as the two-argument form; the Document request is ignored.
    return new DocumentContentsInfo(DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS, GENERATED_CONTENT, null);
  }
}
