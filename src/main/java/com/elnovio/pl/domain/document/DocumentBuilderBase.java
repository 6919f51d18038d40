/*
 * Test data builder base for Document entities, where B is the concrete builder type so each
 * chained with-method returns it through self(). The constructor presets an empty, non-DMS
 * document, and the with-methods override single properties before the inherited DataBuilder
 * creates the entity.
 */
package com.elnovio.pl.domain.document;

import entity.Document;

import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.SequentialStringGenerator;
import gw.api.util.DateUtil;
import gw.entity.IEntityType;

import typekey.LanguageType;

public abstract class DocumentBuilderBase<T extends Document, B extends DocumentBuilderBase<T, B>> extends DataBuilder<T, B>
{
  /**
   * The prefix captures the current time once, at class load, and the generator is shared by every
   * builder.
   */
  private static SequentialStringGenerator NAME_GENERATOR = new SequentialStringGenerator("Document_" + DateUtil.currentDate().getTime() + "_");

  public DocumentBuilderBase(IEntityType type) {
    super(type);

    set(Document.DOCUID_PROP.get(), null);
    set(Document.DMS_PROP.get(), false);
    set(Document.NAME_PROP.get(), NAME_GENERATOR);
  }

  public B withName(String name) {
    set(Document.NAME_PROP.get(), name);
    return self();
  }

  public B withContents() {
    set(Document.DMS_PROP.get(), true);
    return self();
  }

  public B withLanguage(LanguageType language) {
    set(Document.LANGUAGE_PROP.get(), language);
    return self();
  }

  public B withAuthor(String author) {
    set(Document.AUTHOR_PROP.get(), author);
    return self();
  }
}
