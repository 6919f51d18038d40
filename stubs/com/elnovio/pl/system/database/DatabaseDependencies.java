// Stand-in for the platform's registry of database services: the stand-in database, its accessor (which
// has no database behind it), configuration, metadata, key generator and typekey ids.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.pl.persistence.core.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseDependencies {
  private static final Database DATABASE = new Database();
  private static final DatabaseAccessor DATABASE_ACCESSOR = new DatabaseAccessor();
  private static final DatabaseConfiguration DATABASE_CONFIGURATION = new DatabaseConfiguration();
  private static final TableMetadataFactory TABLE_METADATA_FACTORY = new TableMetadataFactory();
  private static final Map<String, Integer> TYPE_KEY_IDS = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_ID = new AtomicLong(1);
  private static KeyGenerator _keyGenerator = type -> new Key(type, NEXT_ID.getAndIncrement());

  public static Database getDatabase() {
    return DATABASE;
  }

  public static com.elnovio.pl.system.entity.EntitySource getEntitySource() {
    return com.elnovio.pl.system.dependency.PLDependencies.getCommonDependencies().getEntitySource();
  }

  public static DatabaseAccessor getDatabaseAccessor() {
    return DATABASE_ACCESSOR;
  }

  public static DatabaseConfiguration getDatabaseConfiguration() {
    return DATABASE_CONFIGURATION;
  }

  public static TableMetadataFactory getTableMetadataFactory() {
    return TABLE_METADATA_FACTORY;
  }

  public static KeyGenerator getKeyGenerator() {
    return _keyGenerator;
  }

  /** Each typekey gets the next id the first time it is asked for. */
  public static TypeKeyIDResolver getTypeKeyIDResolver() {
    return typeKey -> TYPE_KEY_IDS.computeIfAbsent(typeKey.getClass().getName() + ":" + typeKey.getCode(), k -> TYPE_KEY_IDS.size() + 1);
  }

  private static final com.elnovio.pl.system.dependency.Startable TYPE_LIST_TABLE_METADATA_FACTORY = new com.elnovio.pl.system.dependency.Startable() {
    public void start() {
    }

    public void stop() {
    }
  };

  /** The factory of the typelist tables' metadata, started and stopped with the database. */
  public static com.elnovio.pl.system.dependency.Startable getTypeListTableMetadataFactory() {
    return TYPE_LIST_TABLE_METADATA_FACTORY;
  }
}
