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
  private static final Database DATABASE = new StandardDatabase();
  private static final DatabaseAccessor DATABASE_ACCESSOR = new DatabaseAccessor();
  private static final DatabaseConfiguration DATABASE_CONFIGURATION = new DatabaseConfiguration();
  private static TableMetadataFactory _tableMetadataFactory = new TableMetadataFactory();
  private static final Map<String, Integer> TYPE_KEY_IDS = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_ID = new AtomicLong(1);
  private static final KeyGenerator DEFAULT_KEY_GENERATOR = type -> new Key(type, NEXT_ID.getAndIncrement());
  private static KeyGenerator _keyGenerator = DEFAULT_KEY_GENERATOR;
  private static com.elnovio.pl.system.entity.EntitySource _entitySource;
  private static com.elnovio.pl.system.bundle.validation.ValidationTriggerGraph _validationTriggerGraph;
  private static com.elnovio.pl.system.database.query.impl.QueryExecuter _queryExecuter;
  private static com.elnovio.pl.system.database.entitywriter.TableWriterFactory _tableWriterFactory;

  private static DatabaseServices _databaseServices;

  public static DatabaseServices getDatabaseServices() {
    return _databaseServices;
  }

  public static void setDatabaseServices(DatabaseServices databaseServices) {
    _databaseServices = databaseServices;
  }

  public static Database getDatabase() {
    return DATABASE;
  }

  /** The entity source set here, or else that of the common dependencies (null when there are none). */
  public static com.elnovio.pl.system.entity.EntitySource getEntitySource() {
    if (_entitySource != null) {
      return _entitySource;
    }
    com.elnovio.pl.system.dependency.CommonDependencies common = com.elnovio.pl.system.dependency.PLDependencies.getCommonDependencies();
    return common == null ? null : common.getEntitySource();
  }

  public static void setEntitySource(com.elnovio.pl.system.entity.EntitySource entitySource) {
    _entitySource = entitySource;
  }

  public static void setKeyGenerator(KeyGenerator keyGenerator) {
    _keyGenerator = keyGenerator;
  }

  public static com.elnovio.pl.system.bundle.validation.ValidationTriggerGraph getValidationTriggerGraph() {
    return _validationTriggerGraph;
  }

  public static void setValidationTriggerGraph(com.elnovio.pl.system.bundle.validation.ValidationTriggerGraph graph) {
    _validationTriggerGraph = graph;
  }

  public static com.elnovio.pl.system.database.query.impl.QueryExecuter getQueryExecuter() {
    return _queryExecuter;
  }

  public static void setQueryExecuter(com.elnovio.pl.system.database.query.impl.QueryExecuter queryExecuter) {
    _queryExecuter = queryExecuter;
  }

  public static com.elnovio.pl.system.database.entitywriter.TableWriterFactory getTableWriterFactory() {
    return _tableWriterFactory;
  }

  public static void setTableWriterFactory(com.elnovio.pl.system.database.entitywriter.TableWriterFactory factory) {
    _tableWriterFactory = factory;
  }

  private static final com.elnovio.pl.system.database.entitywriter.DatabaseEntityWriter DATABASE_ENTITY_WRITER =
          new com.elnovio.pl.system.database.entitywriter.DatabaseEntityWriter();

  public static com.elnovio.pl.system.database.entitywriter.DatabaseEntityWriter getDatabaseEntityWriter() {
    return DATABASE_ENTITY_WRITER;
  }

  public static void setTableMetadataFactory(TableMetadataFactory factory) {
    _tableMetadataFactory = factory;
  }

  /** The production services of the stand-in database layer: the counting key generator and no query executer or
   * table writers (the stand-in writes no entities to the database). */
  static void setProductionDependencies() {
    _keyGenerator = DEFAULT_KEY_GENERATOR;
    _entitySource = null;
    _queryExecuter = null;
    _tableWriterFactory = null;
  }

  public static DatabaseAccessor getDatabaseAccessor() {
    return DATABASE_ACCESSOR;
  }

  public static DatabaseConfiguration getDatabaseConfiguration() {
    return DATABASE_CONFIGURATION;
  }

  public static TableMetadataFactory getTableMetadataFactory() {
    return _tableMetadataFactory;
  }

  public static KeyGenerator getKeyGenerator() {
    return _keyGenerator;
  }

  /** Each typekey gets the next id the first time it is asked for. */
  public static TypeKeyIDResolver getTypeKeyIDResolver() {
    return typeKey -> TYPE_KEY_IDS.computeIfAbsent(typeKey.getClass().getName() + ":" + typeKey.getCode(), k -> TYPE_KEY_IDS.size() + 1);
  }

  private static com.elnovio.pl.system.dependency.Startable _typeListTableMetadataFactory = new com.elnovio.pl.system.dependency.Startable() {
    public void start() {
    }

    public void stop() {
    }
  };

  public static void setTypeListTableMetadataFactory(com.elnovio.pl.system.dependency.Startable factory) {
    _typeListTableMetadataFactory = factory;
  }

  private static final CollationNameMapping COLLATION_NAME_MAPPING = new CollationNameMapping() {
    public void start() {
    }

    public void stop() {
    }
  };

  public static CollationNameMapping getCollationNameMapping() {
    return COLLATION_NAME_MAPPING;
  }

  /** The prefix of the tables of the data model, here those of SchemaConstants. */
  public static Object getTablePrefixMap() {
    return com.elnovio.pl.system.database.schema.SchemaConstants.getConstants().getTablePrefix();
  }

  /** The factory of the typelist tables' metadata, started and stopped with the database. */
  public static com.elnovio.pl.system.dependency.Startable getTypeListTableMetadataFactory() {
    return _typeListTableMetadataFactory;
  }
}
