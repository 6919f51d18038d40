// Stand-in for the platform's generated entity Document.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Document extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Document");
  StandInEntityType.Prop AUTHOR_PROP = new StandInEntityType.Prop("Document", "Author");
  StandInEntityType.Prop DMS_PROP = new StandInEntityType.Prop("Document", "DMS");
  StandInEntityType.Prop DOCUID_PROP = new StandInEntityType.Prop("Document", "DocUID");
  StandInEntityType.Prop LANGUAGE_PROP = new StandInEntityType.Prop("Document", "Language");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Document", "Name");

  String getName();

  /** The id of the content in the document management system. */
  String getDocUID();

  void setDocUID(String docUID);

  String getPendingDocUID();

  void setPendingDocUID(String pendingDocUID);

  /** Whether the content is kept in the document management system. */
  boolean isDMS();

  void setDMS(boolean dms);

  typekey.LanguageType getLanguage();

  void setLanguage(typekey.LanguageType language);

  com.elnovio.commons.metadata.i18n.config.GWLanguage getLocale();

  void setLocale(com.elnovio.commons.metadata.i18n.config.GWLanguage locale);

  /** Whether a commit leaves the document out (its metadata is kept by a plugin). */
  boolean doesNotRequirePersistence();
}
