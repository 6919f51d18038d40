package com.elnovio.pl.performance.bcp;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IDelegateTypeInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;
import entity.Credential;
import entity.DataGenInfo;
import entity.DataGenInfoDetail;
import entity.EncryptedColumnRegistryEntry;
import entity.Group;
import entity.ILElementConfig;
import entity.InstrumentedMessage;
import entity.Person;
import entity.WorkQueueState;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Base BCP settings for the platform. The constructor builds every list and map once, so the lists
 * and sets it exposes stay fixed for the life of the object.
 */
public abstract class PlatformBCPInfo implements IBCPInfo {

  /** Common prefix used for BCP file names. */
  final static String BCP_FILE_PREFIX = "bcp_";
  /** Common suffix used for BCP file names. */
  public final static String BCP_FILE_SUFFIX = ".txt";
  /** String in the table name to identify tables as staging (temporary: st_) */
  private final static String STAGING_TABLE_PREFIX_PART = "st_";

  //=== Utility method used by allTableFiles() ===

  /** Returns true if this is an edge definition */
  private final static Predicate<IEntityPropertyInfo> IS_EDGE = new Predicate<IEntityPropertyInfo>() {
    @Override
    public boolean apply(IEntityPropertyInfo iEntityPropertyInfo) {
      // An edge property is a link property whose link is an edge link. Edge properties are later
      // cast to IEdgeLinkPropertyInfo by TO_JOIN_TABLE_TYPE, so that cast holds only after this
      // filter.
      return InternalMethods.asIEntityPropInfoInternal(iEntityPropertyInfo).isLink() &&
        InternalMethods.asIEntityPropInfoInternal(iEntityPropertyInfo).asLink().isEdgeLink();
    }
  };

  /** Transform any entity type to an iterator of a TableFile containing two entries: one for main, one for staging */
  private final static Function<IEntityType, Iterator<TableFile>> TO_MAIN_AND_STAGING_TABLE_FILES = new Function<IEntityType, Iterator<TableFile>>() {
    @Override
    public Iterator<TableFile> apply(@Nullable IEntityType type) {
      // Always yields two files per type, main first and staging second, even when the type is a
      // join table reached through an edge.
      return Lists.newArrayList(mainTableFile(type), stagingTableFile(type)).iterator();
    }
  };

  private final static Function<IEntityPropertyInfo, IEntityType> TO_JOIN_TABLE_TYPE = new Function<IEntityPropertyInfo, IEntityType>() {
    @Override
    public IEntityType apply(IEntityPropertyInfo iEntityPropertyInfo) {
      // The cast is valid only for properties that passed IS_EDGE.
      return InternalMethods.asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo)iEntityPropertyInfo).getJoinTableType();
    }
  };

  /**
   * A list of replication exclusions to add on top of the automatically detected exclusions (temporary tables).
   * This list should take extensions into account.
   */
  private final List<IEntityType> _exclusionsAsTypes;
  /** Replication special column handling defined by the platform, extensions and the product. */
  private final Map<String, Map<String, SpecialHandledColumnInfo>> _specialHandlers;
  /** Replicate once types defined by the platform, extensions and the product. */
  private final List<IEntityType> _replicateOnceAsTypes;
  /** A set of table names that are considered during datagen to be tables that allow deletes */
  private final Set<String> _allowDeletedRowsTables;

  /**
   * Overridable methods run here, before any subclass field is set. Overrides must not read
   * subclass state or the fields of this object being built.
   */
  protected PlatformBCPInfo() {

    // Fetched once and shared by all four blocks below, so each extension is applied in the same
    // order everywhere.
    final List<ExtensionBCPInfo> extensionBCPInfos = getExtensionBCPInfos();

    {
      final List<IEntityType> exclusions = new ArrayList<IEntityType>();
      // Order is platform, then extensions, then product. normalizeTypeList keeps the first
      // position of a duplicate type.
      addPlatformExclusions(exclusions);
      for (ExtensionBCPInfo extensionBCPInfo : extensionBCPInfos) {
        extensionBCPInfo.addExclusions(exclusions);
      }
      addProductSpecificExclusions(exclusions);
      _exclusionsAsTypes = normalizeTypeList(exclusions);
    }

    {
      final Map<String, Map<String, SpecialHandledColumnInfo>> specialHandlers = new HashMap<String, Map<String, SpecialHandledColumnInfo>>();
      addPlatformSpecialHandlers(specialHandlers);
      for (ExtensionBCPInfo extensionBCPInfo : extensionBCPInfos) {
        extensionBCPInfo.addSpecialHandlers(specialHandlers);
      }
      addProductSpecificSpecialHandlers(specialHandlers);
      // Only the outer map is wrapped. The inner column maps stay mutable HashMaps.
      _specialHandlers = Collections.unmodifiableMap(specialHandlers);
    }

    {
      final List<IEntityType> replications = new ArrayList<IEntityType>();
      addPlatformReplicateOnce(replications);
      for (ExtensionBCPInfo extensionBCPInfo : extensionBCPInfos) {
        extensionBCPInfo.addReplicateOnce(replications);
      }
      addProductSpecificReplicateOnce(replications);
      _replicateOnceAsTypes = normalizeTypeList(replications);
    }

    {
      // There are no platform entries here. Only extensions and the product add tables that allow
      // deleted rows.
      final Set<String> allowDeletedRowsTables = new HashSet<String>();
      for (ExtensionBCPInfo extensionBCPInfo : extensionBCPInfos) {
        extensionBCPInfo.addAllowedDeletedRowsTables(allowDeletedRowsTables);
      }
      addProductSpecificAllowedDeletedRowsTables(allowDeletedRowsTables);
      _allowDeletedRowsTables = Collections.unmodifiableSet(allowDeletedRowsTables);
    }
  }

  /**
   * Returns the list of extension BCP info objects to use. Each object can define: exclusions, special handlers,
   * replicate once types and tables that allow deleted rows.
   * This list must be provided explicitly by sub-classes.
   */
  protected abstract List<ExtensionBCPInfo> getExtensionBCPInfos();

  /**
   * Take a list of types and transform into a list of normalized entity types.
   *
   * Also includes the localization types of each type whenever they exist.
   */
  private List<IEntityType> normalizeTypeList(final List<IEntityType> rawTypes) {
    // A LinkedHashSet drops duplicates and keeps first-seen order. Each localization type is added
    // right after its owner, unless it was already present.
    Set<IEntityType> allTypes = new LinkedHashSet<IEntityType>(rawTypes.size());
    for (IEntityType type : rawTypes) {
      allTypes.add(type);
      // the localization types follow the main entity
      addRelatedLocalizationTypes(allTypes, type);
    }
    return ImmutableList.copyOf(allTypes);
  }

  /** Add all types of localization arrays linked to the rootType entity */
  private void addRelatedLocalizationTypes(Set<IEntityType> allTypes, IEntityType rootType) {
    // Only column properties that have localization add a type, namely the component type of their
    // localization array.
    for (Iterator<IEntityPropertyInfo> properties = rootType.getEntityProperties(); properties.hasNext(); ) {
      IEntityPropInfoInternal prop = InternalMethods.asIEntityPropInfoInternal(properties.next());
      if (prop.isColumn()) {
        IColumnPropInfoInternal column = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) prop);
        if (column.hasLocalization()) {
          allTypes.add(column.getLocalizationArray().getComponentEntityType());
        }
      }
    }
  }

  @Override
  public void setReplicationCount(int numReplications) {
    // do nothing
  }

  @Override
  public String getTableNameForRootPublicID() {
    return "";
  }

  /**
   * Default implementation that does nothing. Override this if there are any product specific tables which can have
   * rows deleted from them.  Rows can only be deleted if you are absolutely certain no FKs refer to rows being deleted.
   */
  protected void addProductSpecificAllowedDeletedRowsTables(Set<String> allowDeletedRowsTables) {
    // Do nothing. Sub-classes can override.
  }

  @Override
  public final List<TableFile> allTableFiles(List<IEntityType> entityTypes) {
    // The HashSet removes duplicates, for example a join table reached from two entity types, so
    // the resulting list order is not defined.
    return Lists.newArrayList(Sets.<TableFile>newHashSet(Iterators.concat(tableFiles(entityTypes), edgeTableFiles(entityTypes))));
  }

  /**
   * Return the iterator of TableFile objects for the main table and its staging table.
   * Tables can be used for both import and export.
   */
  private Iterator<TableFile> tableFiles(List<IEntityType> entityTypes) {
    return mainAndStagingTableFiles(entityTypes.iterator());
  }

  /**
   * Return the iterator of TableFile objects for all edge tables and their staging tables.
   * Tables can be used for both import and export.
   */
  private Iterator<TableFile> edgeTableFiles(List<IEntityType> entityTypes) {
    // For each entity type, its edge properties are mapped to their join table types, and each
    // join table gets a main file and a staging file.
    return Iterators.concat(Iterators.
      transform(entityTypes.iterator(),
        new Function<IEntityType, Iterator<TableFile>>() {
          @Override
          public Iterator<TableFile> apply(IEntityType type) {
            return mainAndStagingTableFiles(
              Iterators.
                transform(
                  Iterators.filter(type.getEntityProperties(), IS_EDGE),
                  TO_JOIN_TABLE_TYPE)
            );
          }
        }));
  }

  private Iterator<TableFile> mainAndStagingTableFiles(Iterator<IEntityType> types) {
    return Iterators.concat(
      Iterators.transform(types, TO_MAIN_AND_STAGING_TABLE_FILES));
  }

  private static TableFile mainTableFile(IEntityType type) {
    String fullTableName = TableMetadata.getTableName(type);
    return new TableFile(fullTableName, BCP_FILE_PREFIX + fullTableName + BCP_FILE_SUFFIX);
  }

  private static TableFile stagingTableFile(IEntityType type) {
    // The staging name puts "st_" between the table prefix and the rest of the name. For example,
    // prefix "cc_" and name "contact" give "cc_st_contact", with file "bcp_cc_st_contact.txt".
    String prefix = TableNameHelper.getTablePrefix(type);
    String tableNameNoPrefix = TableNameHelper.getTableNameNoPrefix(type);
    String stagingTableName = prefix + STAGING_TABLE_PREFIX_PART + tableNameNoPrefix;
    return new TableFile(stagingTableName, BCP_FILE_PREFIX + stagingTableName + BCP_FILE_SUFFIX);
  }

  /**
   * Fill in the given list with the platform-specific entity types that should not be exported
   * to or imported from a BCP file.  This method is used to initialize a field of this object in
   * the constructor, so sub-classes who override this method must be sure not to use that field.
   *
   * @param exclusions     The list to add to.
   */
  protected void addPlatformExclusions(List<IEntityType> exclusions) {
    // Only types that are present in the data model can be added. The getByFullName result below
    // is cast without a null check.
    exclusions.add(entity.MaxKey.TYPE.get());
    // All system parameters are excluded.
    exclusions.add(entity.SystemParameter.TYPE.get());
    exclusions.add(entity.UpgradeSchemaVersion.TYPE.get());
    exclusions.add(entity.Role.TYPE.get());
    exclusions.add(EncryptedColumnRegistryEntry.TYPE.get());

    exclusions.add(entity.TransactionId.TYPE.get());
    // Loader tables
    exclusions.add(entity.LoadError.TYPE.get());
    exclusions.add(entity.LoadExclusion.TYPE.get());
    exclusions.add(entity.LoadErrorRow.TYPE.get());
    exclusions.add(entity.LoadCommand.TYPE.get());
    exclusions.add(entity.LoadIntegrityCheck.TYPE.get());
    exclusions.add(entity.LoadInsertSelect.TYPE.get());
    exclusions.add(entity.LoadOperation.TYPE.get());
    exclusions.add(entity.LoadParameter.TYPE.get());
    exclusions.add((IEntityType) TypeSystem.getByFullName("entity.Loadparentstep"));
    exclusions.add(entity.Sequence.TYPE.get());
    exclusions.add(entity.UpgradeDBStorageSet.TYPE.get());
    exclusions.add(entity.UpgradeRowCount.TYPE.get());
    exclusions.add(entity.UpgradeDBStorageSetResult.TYPE.get());
    exclusions.add(entity.UpgradeDBStorageSetColumn.TYPE.get());
    exclusions.add(entity.UpgradeTableRegistry.TYPE.get());
    exclusions.add(entity.UpgradeVTDBMSDump.TYPE.get());
    exclusions.add(entity.RollingUpgradeConfig.TYPE.get());

    // Constellation
    exclusions.add(entity.ClusterMemberData.TYPE.get());
    exclusions.add(entity.ProcessHistory.TYPE.get());
    exclusions.add(entity.ScheduledJob.TYPE.get());
    exclusions.add(entity.ActiveScheduledJob.TYPE.get());
    // For delegate types, every implementing type is excluded, not the delegate itself.
    exclusions.addAll(((IDelegateTypeInternal)entity.Lease.TYPE.get()).getImplementingTypes());
    exclusions.addAll(((IDelegateTypeInternal)entity.LeaseHistory.TYPE.get()).getImplementingTypes());
    exclusions.add(WorkQueueState.TYPE.get());

    // Instrumentation
    exclusions.add(InstrumentedMessage.TYPE.get());

    // Integration Layer
    exclusions.add(ILElementConfig.TYPE.get());
  }

  /**
   * Add product-specific exclusions to the given list.  This method is used to initialize a field
   * of this object in the constructor, so sub-classes who override this method must be sure not
   * to use that field.
   *
   * @param exclusions     The list to add to.
   */
  protected abstract void addProductSpecificExclusions(List<IEntityType> exclusions);

  /**
   * Add product-specific replicate once types to the given list.  This method is used to
   * initialize a field of this object in the constructor, so sub-classes who override this method
   * must be sure not to use that field.
   *
   * @param replicate     The list to add to.
   */
  protected abstract void addProductSpecificReplicateOnce(List<IEntityType> replicate);


  private void addPlatformReplicateOnce(List<IEntityType> replicate) {
    replicate.add(DataGenInfo.TYPE.get());
    replicate.add(DataGenInfoDetail.TYPE.get());
  }

  /** Add platform-related special column handlers. */
  private void addPlatformSpecialHandlers(final Map<String, Map<String, SpecialHandledColumnInfo>> specialHandlers) {
    addSpecialHandlers(specialHandlers, Credential.USERNAME_PROP.get(), ReplicationHandlerPerfUserNameAndLastName.class);
    addSpecialHandlers(specialHandlers, Group.NAME_PROP.get(), ReplicationHandlerGroupName.class);

    addSpecialHandlers(specialHandlers, Contact.NAME_PROP.get(), ReplicationHandlerContactName.class);
    addSpecialHandlers(specialHandlers, Person.LASTNAME_PROP.get(), ReplicationHandlerPersonLastName.class);
    addSpecialHandlers(specialHandlers, Person.FIRSTNAME_PROP.get(), ReplicationHandlerPersonFirstName.class);
  }

  /** Add product-specific special column handlers. */
  protected abstract void addProductSpecificSpecialHandlers(final Map<String, Map<String, SpecialHandledColumnInfo>> specialHandlers);


  /**
   * Add the given special handler class for the given property.
   *
   * @param specialHandlers            The map of table names to column names to SpecialHandledColumnInfos
   * @param property                   The property to add a special handler for (the property
   *                                     gives us both the entity type and column name needed).
   * @param specialHandlerClass        The class of the special handler.
   */
  protected final void addSpecialHandlers(
    final Map<String, Map<String, SpecialHandledColumnInfo>> specialHandlers,
    IEntityPropertyInfo property,
    Class specialHandlerClass) {
    // The outer key is the lower-cased table name without its prefix, and the inner key is the
    // lower-cased column name. getSpecialColumnInfo lower-cases its inputs to match these keys.
    final String tableName = getTableName(property);

    Map<String, SpecialHandledColumnInfo> columnNamesToSpecialHandlers = specialHandlers.get(tableName);
    if (columnNamesToSpecialHandlers == null) {
      columnNamesToSpecialHandlers = new HashMap<String, SpecialHandledColumnInfo>();
      specialHandlers.put(tableName, columnNamesToSpecialHandlers);
    }
    final String columnNameLowerCase = TableMetadata.getColumnName(property).toLowerCase();
    // A later registration replaces an earlier one for the same column. Because product handlers
    // are added last, they win over extension and platform handlers.
    final SpecialHandledColumnInfo previous = columnNamesToSpecialHandlers.put(columnNameLowerCase,
      new SpecialHandledColumnInfo(specialHandlerClass, getLinguisticSearchColumnName(property)));

    if (previous != null) {
      System.out.println("A special handler was already defined for " + tableName + "." + columnNameLowerCase + ": " +
        previous.getSpecialHandlerClass() + ". It has been overriden with: " + specialHandlerClass);
    }
  }

  public static class SpecialHandledColumnInfo {
    private Class _specialHandlerClass;
    private String _linguisticSearchColumnName;

    public SpecialHandledColumnInfo(Class specialHandlerClass, String linguisticSearchColumnName) {
      this._linguisticSearchColumnName = linguisticSearchColumnName;
      this._specialHandlerClass = specialHandlerClass;
    }

    public String getLinguisticSearchColumnName() {
      return _linguisticSearchColumnName;
    }

    public Class getSpecialHandlerClass() {
      return _specialHandlerClass;
    }
  }

  /**
   * Returns null unless the property is a column that supports linguistic search. In that case it
   * returns the lower-cased name of the denormalized column.
   */
  static String getLinguisticSearchColumnName(IEntityPropertyInfo property) {
    String linguisticSearchColumnName = null;
    if (property instanceof IColumnPropertyInfo &&
      InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) property).isSupportsLinguisticSearch()) {
      linguisticSearchColumnName = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) property).
        getLinguisticDenormColumn().getName().toLowerCase();
    }
    return linguisticSearchColumnName;
  }

  private static String getTableName(IEntityPropertyInfo property) {
    return TableNameHelper.getTableNameNoPrefix(property.getOwnersType_Entity()).toLowerCase();
  }

  /**
   * Returns null when either the table or the column has no handler.
   */
  private SpecialHandledColumnInfo getSpecialColumnInfo(String entityName, String columnName) {
    final Map<String, SpecialHandledColumnInfo> columnNamesToSpecialHandlers = _specialHandlers.get(entityName.toLowerCase());
    if (columnNamesToSpecialHandlers == null) {
      return null;
    }
    return columnNamesToSpecialHandlers.get(columnName.toLowerCase());
  }

  @Override
  public List<IEntityType> getExcludedTypes() {
    return _exclusionsAsTypes;
  }

  @Override
  public List<IEntityType> getReplicateOnceTypes() {
    return _replicateOnceAsTypes;
  }

  @Override
  public final Class getSpecialReplicationHandler(String tableName, String columnName) {
    final SpecialHandledColumnInfo specialColumnInfo = getSpecialColumnInfo(tableName, columnName);
    return specialColumnInfo == null ? null : specialColumnInfo.getSpecialHandlerClass();
  }

  @Override
  public final String getSpecialLinguisticSearchColumnName(String entityName, String columnName) {
    final SpecialHandledColumnInfo specialColumnInfo = getSpecialColumnInfo(entityName, columnName);
    return specialColumnInfo == null ? null : specialColumnInfo.getLinguisticSearchColumnName();
  }

  @Override
  public boolean shouldExcludeTempTables() {
    return true;
  }

  @Override
  public Predicate<IEntityType> getSubTypeFilteringPredicate() {
    return new Predicate<IEntityType>() {
      @Override
      public boolean apply(IEntityType type) {
        return type.getSupertype_Entity() == null;
      }
    };
  }

  @Override
  public void appendWhereClauseRestrictionToBCPTableQuery(final StringBuilder sql,
                                                          final String tableAlias,
                                                          final IEntityType tableEntityType,
                                                          final boolean isStaging,
                                                          final boolean isForUsersDataDirectory)
  {
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(tableEntityType);
    String publicIdColName = dbTable.getPublicIDColumn().getName();
    // Staging rows are ordered by public ID, and main rows by ID.
    String idColumnName = isStaging ? publicIdColName : dbTable.getIdColumn().getName();

    // For everything but the staging tables:
    // only export rows whose public ID carries the table prefix and whose ID is at or above the starting ID.
    // Staging tables are exported completely.
    if (!isStaging) {
      // Main-table rows must have a public ID that starts with the table prefix followed by ":",
      // and an ID of at least 8000000000.
      sql.append(" WHERE ")
        .append(tableAlias).append(".").append(publicIdColName)
          .append(" LIKE '").append(SchemaConstants.getConstants().getTablePrefix())
            .append(":%'")
          .append(" AND ")
        .append(tableAlias).append(".").append(idColumnName).append(" >= ")
          .append(8000000000L);
    }
    sql.append(" ORDER BY ").append(idColumnName);
  }

  @Override
  public EnumSet<IBCPInfo.BCPDestination> getBCPFileDestinationForType(final IEntityType type,
                                                                 final boolean stagingDatagen,
                                                                 final Set<IEntityType> typesToWriteToUsers)
  {
    final EnumSet<IBCPInfo.BCPDestination> destinations;

    // Exactly one destination is returned: the users or units set, crossed with staging or main.
    if (typesToWriteToUsers.contains(type)) {
      if (stagingDatagen) {
        destinations = EnumSet.of(IBCPInfo.BCPDestination.USERS_STAGING);
      } else {
        destinations = EnumSet.of(IBCPInfo.BCPDestination.USERS_MAIN);
      }
    } else if (stagingDatagen) {
      destinations = EnumSet.of(IBCPInfo.BCPDestination.UNITS_STAGING);
    } else {
      destinations = EnumSet.of(IBCPInfo.BCPDestination.UNITS_MAIN);
    }

    return destinations;
  }

  @Override
  public boolean isStagingTableDataGeneratedToMainTables() {
    return false;
  }

  @Override
  public boolean areUsersOnlyInLeafGroups() {
    return true;
  }

  @Override
  public int getExpectedSeedSizeForPerfDatabases() {
    return 1;
  }

  /**
   * Returns true if deletes are allowed on the table with the given short name.
   */
  @Override
  public final boolean allowDeletesOnTableByShortName(String name) {
    // The match is exact and case-sensitive on the short table name.
    return _allowDeletedRowsTables.contains(name);
  }

  protected boolean isTypeForZoneData(final IEntityType tableEntityType) {
    // The match is case-insensitive on the start of the relative type name.
    return tableEntityType.getRelativeName().toLowerCase().startsWith("zone");
  }
}
