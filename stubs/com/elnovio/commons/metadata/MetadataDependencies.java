// Stand-in for the platform's metadata dependencies: the entity types the stand-in platform knows.
package com.elnovio.commons.metadata;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.Set;

public class MetadataDependencies {
  private static final IntrinsicTypeFactory FACTORY = new IntrinsicTypeFactory();
  private static final TypelistTypeFactory TYPELIST_TYPE_FACTORY = new TypelistTypeFactory();
  private static final com.elnovio.commons.metadata.i18n.LocaleFactoryImpl LOCALE_FACTORY = new com.elnovio.commons.metadata.i18n.LocaleFactoryImpl();

  public static TypelistTypeFactory getTypelistTypeFactory() {
    return TYPELIST_TYPE_FACTORY;
  }

  public static com.elnovio.commons.metadata.i18n.LocaleFactoryImpl getLocaleFactory() {
    return LOCALE_FACTORY;
  }

  public static IntrinsicTypeFactory getIntrinsicTypeFactory() {
    return FACTORY;
  }

  /** The factory of entity types; the stand-in platform defines none. */
  public static class IntrinsicTypeFactory {
    public Set<IEntityType> getAllEntityTypes() {
      return Collections.emptySet();
    }
  }

  private static final com.elnovio.commons.metadata.i18n.CurrentLocaleProvider CURRENT_LOCALE_PROVIDER = new com.elnovio.commons.metadata.i18n.CurrentLocaleProvider();

  private static final com.elnovio.commons.metadata.internal.properties2.MetadataProperties METADATA_PROPERTIES =
          new com.elnovio.commons.metadata.internal.properties2.MetadataProperties();

  public static com.elnovio.commons.metadata.internal.properties2.MetadataProperties getMetadataProperties() {
    return METADATA_PROPERTIES;
  }

  public static com.elnovio.commons.metadata.i18n.CurrentLocaleProvider getCurrentLocaleProvider() {
    return CURRENT_LOCALE_PROVIDER;
  }
}
