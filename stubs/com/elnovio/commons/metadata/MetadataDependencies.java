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

  /**
   * The factory of entity types. The stand-in metadata knows the types of the started database's tables: each entity
   * interface or class of the package entity whose table (TableMetadata) the data model has; none without a database.
   */
  public static class IntrinsicTypeFactory {
    public Set<IEntityType> getAllEntityTypes() {
      Set<String> tables = new java.util.HashSet<String>();
      for (com.elnovio.pl.system.database.datamodel.DBTable table
              : com.elnovio.pl.system.database.DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
        tables.add(table.getName().toLowerCase());
      }
      Set<IEntityType> types = new java.util.LinkedHashSet<IEntityType>();
      if (tables.isEmpty()) {
        return types;
      }
      for (String name : entityClassNames()) {
        IEntityType type = com.elnovio.commons.entity.type2.StandInEntityType.named(name);
        if (tables.contains(com.elnovio.pl.system.database.metadata.TableMetadata.getTableName(type))) {
          types.add(type);
        }
      }
      return types;
    }

    /** The simple names of the entity types (the classes of the package entity that have a TYPE), sorted. */
    private static Set<String> entityClassNames() {
      Set<String> names = new java.util.TreeSet<String>();
      try {
        java.util.Enumeration<java.net.URL> roots = MetadataDependencies.class.getClassLoader().getResources("entity");
        while (roots.hasMoreElements()) {
          java.net.URL root = roots.nextElement();
          if ("file".equals(root.getProtocol())) {
            String[] files = new java.io.File(root.toURI()).list();
            for (String file : files == null ? new String[0] : files) {
              addEntityClassName(names, file);
            }
          } else if ("jar".equals(root.getProtocol())) {
            java.net.JarURLConnection connection = (java.net.JarURLConnection) root.openConnection();
            for (java.util.Enumeration<java.util.jar.JarEntry> e = connection.getJarFile().entries(); e.hasMoreElements(); ) {
              String entry = e.nextElement().getName();
              if (entry.startsWith("entity/") && entry.indexOf('/', "entity/".length()) < 0) {
                addEntityClassName(names, entry.substring("entity/".length()));
              }
            }
          }
        }
      } catch (java.io.IOException | java.net.URISyntaxException e) {
        throw new IllegalStateException("Cannot list the entity classes", e);
      }
      return names;
    }

    private static void addEntityClassName(Set<String> names, String file) {
      if (file.endsWith(".class") && file.indexOf('$') < 0) {
        String name = file.substring(0, file.length() - ".class".length());
        try {
          Class.forName("entity." + name).getField("TYPE");
          names.add(name);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
          // not an entity type (a delegate such as KeyableBean)
        }
      }
    }
  }

  private static final com.elnovio.commons.metadata.i18n.CurrentLocaleProvider CURRENT_LOCALE_PROVIDER = new com.elnovio.commons.metadata.i18n.CurrentLocaleProvider();

  private static com.elnovio.commons.metadata.internal.properties2.MetadataProperties _metadataProperties =
          new com.elnovio.commons.metadata.internal.properties2.MetadataPropertiesImpl();

  public static com.elnovio.commons.metadata.internal.properties2.MetadataProperties getMetadataProperties() {
    return _metadataProperties;
  }

  public static void setMetadataProperties(com.elnovio.commons.metadata.internal.properties2.MetadataProperties value) {
    _metadataProperties = value;
  }

  public static com.elnovio.commons.metadata.i18n.CurrentLocaleProvider getCurrentLocaleProvider() {
    return CURRENT_LOCALE_PROVIDER;
  }
}
