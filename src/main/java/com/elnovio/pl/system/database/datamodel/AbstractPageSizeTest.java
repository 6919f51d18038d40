/*
 * Checks that every persistent table can hold a row whose columns are all filled to their maximum
 * width, and that calculated row sizes and column counts stay clear of the database dialect's
 * limits. The insert test runs in three steps. First it records the smallest existing ID of each
 * admin table. Then it reserves the next key of each keyable table in a name-keyed map. Last,
 * inside one transaction, it inserts one row into each keyable table and then one into each
 * non-keyable table. Foreign keys are resolved from the two ID maps filled in the earlier steps.
 * Subclasses add extra entity types and link join tables through the abstract hooks, along with
 * the types each test skips.
 */
package com.elnovio.pl.system.database.datamodel;

import com.google.common.base.Joiner;
import com.elnovio.commons.metadata.types.IEntityTypeCache;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.FieldDataValuePair;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.ArchiveDocumentReferenceItem;
import entity.GroupUser;
import entity.KeyableBean;
import entity.RollingUpgradeConfig;

import gw.api.database.DatabaseRow;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.Blob;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.EntityPropertyInfoReference;
import gw.pl.util.Assert;
import gw.pl.util.StaticInt;
import gw.testharness.DatabaseForTest;
import gw.testharness.RunInDatabase;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;
import gw.util.StreamUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ServerTest
@RunInDatabase(DatabaseForTest.ALL)
public abstract class AbstractPageSizeTest extends TestBase
{

  /**
   * Table name to the key reserved for it by saveoffNextIDsForAllTables; insertIntoTable writes it
   * as that table's ID and uses it for foreign keys pointing at non-admin tables, even before that
   * row is inserted.
   */
  private Map<String, Key> _tableNamesToIds = new HashMap<String, Key>();
  /**
   * Table name to an admin-table key: the smallest existing ID when the table has rows, otherwise
   * the newly reserved key; used for admin foreign keys of tables not listed as new-ID types.
   */
  private Map<String, Key> _adminTableNamesToIds = new HashMap<String, Key>();

  /**
   * Base text for character columns; doubled as often as needed to reach the column length, and
   * written whole into CLOB columns.
   */
  private static final String CLOBVALUE = "12345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";

  /**
   * Written as the value of every BLOB column.
   */
  private static final Blob BLOBVALUE = new Blob(StreamUtil.toBytes("12345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890"));

  private static final SpatialPoint SPATIAL_POINT = new SpatialPoint(-122.3, 37.55);

  private static final SpatialPolygon SPATIAL_POLYGON = new SpatialPolygon("MULTIPOLYGON(((-122.292679 37.567635,-122.293779 37.568535,-122.294379 37.570035,-122.293501 37.571647,-122.290597698786 37.5745572067898,-122.290597698786 37.5745572067898,-122.281416315132 37.5740007581519,-122.262697738869 37.5728662966529,-122.262114555423 37.5725128518075,-122.25353861094 37.5673153048134,-122.251898418768 37.5663212480174,-122.251350240659 37.5657254033719,-122.246549239794 37.5605069340196,-122.246549239794 37.5605069340196,-122.243877 37.556735,-122.244877 37.553335,-122.249977 37.549135,-122.254277 37.542835,-122.255677 37.541635,-122.260878 37.541435,-122.262078 37.537535,-122.261478 37.535636,-122.262178 37.534336,-122.265578 37.534736,-122.265578 37.534736,-122.274378 37.534436,-122.274378 37.534436,-122.277878 37.535036,-122.278678 37.543836,-122.280779 37.546435,-122.282279 37.547935,-122.285879 37.550235,-122.289633 37.551429,-122.293779 37.556012,-122.293979 37.562135,-122.293279 37.563235,-122.287379 37.564735,-122.287179 37.567435,-122.290779 37.567235,-122.292679 37.567635)))");

  /**
   * The order is required: existing admin IDs must be recorded before next IDs are reserved,
   * because saveoffNextIDsForAllTables stores a reserved key for an admin table only when no
   * existing ID was found.
   */
  public void testMaxRowSizeNotExceededWhenAllValuesInRowAreOfMaxLength() throws Exception
  {
    saveOffValidIDsForAdminTables();
    saveoffNextIDsForAllTables();
    populateTables(getCombinedNewIdTypes(), getCombinedSkipTypesForMaxRowSizeNotExceededTest());
  }

  public void testMaxRowSizesAreNotGettingDangerouslyLarge()
  {
    Database db = DatabaseDependencies.getDatabase();
    DBCatalogSupport dbDialect = db.getDBCatalogSupport();

    // Dialects that cannot calculate row sizes make this test pass without checking anything.
    boolean supportsCalculateDatabaseRowSize = dbDialect.supportsCalculateDatabaseRowSize();

    if(!supportsCalculateDatabaseRowSize)
    {
      return;
    }

    DataModel currentDataModel = db.getDataModel();

    DatabaseRow[] databaseRows = currentDataModel.calculateDatabaseNumColumnsAndRowSizes(getCombinedSkipTypesForMaxRowSizesAreNotGettingDangerouslyLargeTest());
    // Sorting largest first puts the biggest rows at the head of the failure message.
    Arrays.sort(databaseRows, DatabaseRow.MAX_LENGTH_DESC_COMPARATOR);

    List<DatabaseRow> bigList = new ArrayList<DatabaseRow>();
    for (DatabaseRow databaseRow : databaseRows)
    {
      // Type list and staging tables are left out of this check only; the column-count test below
      // does not exclude them.
      if(!databaseRow.isTypeListTable() && !databaseRow.isStagingTable())
      {
        // flag rows within 1000 bytes of the limit
        if (databaseRow.getMaxLength() >= (dbDialect.getMaximumRowSizePerTable() - 1000))
        {
          bigList.add(databaseRow);
        }
      }
    }

    // Passes null when nothing was flagged; otherwise it passes a message listing the flagged
    // rows, one per line.
    Assert.check(bigList.size() == 0 ? null : "The max row size of 1 or more database rows is getting dangerously large:\r" + Joiner.on(",\r").join(bigList));
  }

  public void testNumberOfColumnsPerTableAreNotGettingDangerouslyLarge()
  {
    boolean supportsCalcuateDatabaseRowSize = DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsCalculateDatabaseRowSize();

    if(!supportsCalcuateDatabaseRowSize)
    {
      return;
    }

    // No skip types are passed here, unlike the row-size test, which passes its combined skip set.
    DatabaseRow[] databaseRows = DatabaseDependencies.getDatabase().getDataModel().calculateDatabaseNumColumnsAndRowSizes(null);
    Arrays.sort(databaseRows, DatabaseRow.NUM_COLUMNS_DESC_COMPARATOR);

    List<DatabaseRow> bigList = new ArrayList<DatabaseRow>();
    for (DatabaseRow databaseRow : databaseRows)
    {
      // The margin is 100 columns: with a limit of 1024 columns, every table with 924 or more is
      // reported.
      if (databaseRow.getNumColumns() >= (DatabaseDependencies.getDatabase().getDBCatalogSupport().getMaximumNumberOfColumnsPerTable() - 100))
      {
        bigList.add(databaseRow);
      }
    }

    Assert.check(bigList.size() == 0 ? null : "The number of columns in 1 or more database tables is getting dangerously large: " + bigList);
  }

  /**
   * Hooks for subclasses: entity types and edge-link properties whose tables, when referencing
   * admin tables, should point at the keys reserved in this run rather than at existing rows.
   */
  protected abstract IEntityTypeCache[] getNewIDTypes();
  protected abstract List<EntityPropertyInfoReference<ILinkPropertyInfo>> getNewLinkTypes();

  /**
   * Platform-level new-ID types, merged ahead of the subclass ones by getCombinedNewIdTypes.
   */
  private IEntityTypeCache[] _newPlatformIDTypes = {
          GroupUser.TYPE,
  };
  /**
   * Empty, so the platform link loop in getCombinedNewIdTypes currently adds nothing.
   */
  private LinkPropertyInfoCache[] _newPlatformLinkTypes = new LinkPropertyInfoCache[0];

  /**
   * Gathers four sources in order: platform entity types, join-table types of platform edge links,
   * subclass entity types, and join-table types of subclass link properties. Edge links are
   * resolved to their join-table entity type because the list is later matched against each
   * DBTable's type.
   */
  private List<IEntityType> getCombinedNewIdTypes()
  {
    List<IEntityType> newIDTypes = new ArrayList<IEntityType>();
    for (IEntityTypeCache entityTypeCache : _newPlatformIDTypes)
    {
      newIDTypes.add(entityTypeCache.get());
    }
    for (LinkPropertyInfoCache linkPropertyInfoCache : _newPlatformLinkTypes)
    {
      newIDTypes.add(InternalMethods.asIEdgeLinkPropertyInfoInternal(InternalMethods.asILinkPropInfoInternal(linkPropertyInfoCache.get()).asEdgeLink()).getJoinTableType());
    }
    for (IEntityTypeCache entityTypeCache : getNewIDTypes())
    {
      newIDTypes.add(entityTypeCache.get());
    }
    for (EntityPropertyInfoReference<ILinkPropertyInfo> entityPropertyInfoReference : getNewLinkTypes())
    {
      newIDTypes.add(InternalMethods.asIEdgeLinkPropertyInfoInternal(InternalMethods.asILinkPropInfoInternal(entityPropertyInfoReference.get()).asEdgeLink()).getJoinTableType());
    }
    return newIDTypes;
  }

  /**
   * Per-test skip lists supplied by subclasses; the two names differ and each is used by exactly
   * one combining method below.
   */
  protected abstract IEntityTypeCache[] getSkipTypesForMaxRowSizeNotExceededTest();
  protected abstract IEntityTypeCache[] getSkipTypesFoMaxRowSizesAreNotGettingDangerouslyLargeTest();

  /**
   * Two platform types are always skipped in the insert test, in addition to the subclass list. A
   * skipped type gets no row, and foreign keys that point at its table are left empty.
   */
  private Set<IEntityType> getCombinedSkipTypesForMaxRowSizeNotExceededTest()
  {
    Set<IEntityType> skipTypes = new HashSet<IEntityType>() ;
    skipTypes.add(RollingUpgradeConfig.TYPE.get());
    skipTypes.add(ArchiveDocumentReferenceItem.TYPE.get());
    for (IEntityTypeCache skipType : getSkipTypesForMaxRowSizeNotExceededTest())
    {
      skipTypes.add(skipType.get());
    }
    return skipTypes;
  }

  /**
   * Holds only the subclass list; no platform types are added for the row-size test.
   */
  private Set<IEntityType> getCombinedSkipTypesForMaxRowSizesAreNotGettingDangerouslyLargeTest()
  {
    Set<IEntityType> skipTypes = new HashSet<IEntityType>();
    for (IEntityTypeCache skipType : getSkipTypesFoMaxRowSizesAreNotGettingDangerouslyLargeTest())
    {
      skipTypes.add(skipType.get());
    }
    return skipTypes;
  }

  /**
   * Saves off the next id that would be used by getNextId() so the same IDs will be used on subsequent calls.
   */
  private void saveoffNextIDsForAllTables()
  {
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();

    for(DBTable table: dbTables)
    {
      // Temporary and non-keyable tables get no reserved key, so getInsertedID returns null for
      // them.
      if(table.isTemporary())
      {
        continue;
      }

      if(!InternalMethods.asIEntityTypeInternal(table.getType()).isKeyable())
      {
        continue;
      }

      // Reserving through the key generator gives each table a key that can be written as the
      // row's ID and also used by other rows' foreign keys before that row exists.
      Key newKey = DatabaseDependencies.getKeyGenerator().getNextID(table.getType());
      putInsertedID(table, newKey);

      // Falls back to the reserved key only for admin tables where saveOffValidIDsForAdminTables
      // found no rows.
      if(table.isAdminTable() && getIDForAdminTable(table) == null)
      {
        putIDForAdminTable(table, newKey.getValue());
      }
    }
  }

  /**
   * Records the smallest existing ID of each keyable admin table, so that foreign keys from
   * ordinary rows can point at rows already in the database.
   */
  private void saveOffValidIDsForAdminTables()
  {
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    // Describes the single BIGINT column that MIN(ID) returns.
    GWJdbcType[] idClasses = {GWJdbcType.BIGINT};
    for(DBTable table: dbTables)
    {
      if(table.isTemporary())
      {
        continue;
      }

      if(!InternalMethods.asIEntityTypeInternal(table.getType()).isKeyable())
      {
        continue;
      }

      if(!table.isAdminTable())
      {
        continue;
      }

      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(
              idClasses,
              "SELECT MIN(ID) FROM " + table.getName());

      // An aggregate query with no GROUP BY returns exactly one row; on an empty table that row
      // holds null, so nothing is stored.
      Object[] row = results.get(0);
      if(row[0] != null)
      {
        putIDForAdminTable(table, (Long) row[0]);
      }
    }
  }

  /**
   * Both insert passes run in one transaction through executeInTx, so any failure surfaces as the
   * underlying exception.
   */
  private void populateTables(final Collection<IEntityType> newIDTypes, final Set<IEntityType> skipTypes) throws Exception
  {
    executeInTx(new ActiveUserTransaction()
    {
      @Override
      public void run() throws Exception
      {
        final DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
        // Skip types are converted to their DBTables so that insertIntoTable can test foreign-key
        // targets against them.
        final Set<DBTable> skipTables = new HashSet<DBTable>();

        for (IEntityType skipType : skipTypes)
        {
          DBTable table = DatabaseDependencies.getDatabase().getDataModel().getDBTable(skipType);
          skipTables.add(table);
        }

        // First pass: keyable tables, each given the key reserved for it earlier.
        for(DBTable table : dbTables)
        {
          if(table.isTemporary())
          {
            continue;
          }

          if(!InternalMethods.asIEntityTypeInternal(table.getType()).isKeyable())
          {
            continue;
          }

          if(skipTables.contains(table))
          {
            continue;
          }

          final Key key = getInsertedID(table);

          // Localization tables pass the keyable check but get no row in this pass.
          if (!InternalMethods.asIEntityTypeInternal(table.getType()).isLocalizationTableType())
          {
            // Admin foreign keys use the new reserved keys only when this table's type is in the
            // new-ID list; a null list always means existing admin IDs.
            insertIntoTable(table, key, newIDTypes != null && newIDTypes.contains(table.getType()), skipTables);
          }
        }

        // Second pass: non-keyable tables, run after every keyable row has been inserted so that
        // their foreign keys can point at those rows.
        for(DBTable table : dbTables)
        {
          if(table.isTemporary())
          {
            continue;
          }

          if(InternalMethods.asIEntityTypeInternal(table.getType()).isKeyable())
          {
            continue;
          }

          // Matches on the type instead of on skipTables; both come from the same skip set.
          if(skipTypes.contains(table.getType()))
          {
            continue;
          }
          // A null key works only because these tables have no ID column, which would trip the key
          // assertion. Passing true makes their admin foreign keys use the reserved keys.
          insertIntoTable(table, null, true, skipTables);
        }

      }
    });
  }

  /**
   * Builds and executes a single-row insert, filling every physical column with the widest value
   * its type allows. Columns with no value available are left out, and the test fails unless
   * exactly one row is written.
   */
  private void insertIntoTable(AbstractDBTable table, Key key, boolean useNewAdminIDs, Set<DBTable> skipTables)
  {
    PLLoggerCategory.SERVER_DATABASE.debug("PageSizeTest inserting into " + table.getName());
    SourceColumn[] columns = table.getPhysicalColumns();
    InsertValues insertValues = new InsertValues(table);
    int numValues = 0;
    for(SourceColumn column: columns)
    {
      Object value = null;
      // No value is supplied for identity or array columns.
      if(column.isIdentity() || column.isArray())
      {
        continue;
      }
      else if(column.getName().equalsIgnoreCase(KeyableBean.ID_DYNPROP.getColumnName()))
      {
        junit.framework.Assert.assertTrue(key != null);
        value = key;
      }
      else if(column.isForeignKey())
      {
        IEntityType pkCD = column.getForeignEntity();
        DBTable pkTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(pkCD);
        junit.framework.Assert.assertTrue("expected to find DBTable for " + pkCD.getRelativeName(), pkCD != null);

        // A foreign key into a skipped table is left out, since no row exists there.
        if (skipTables.contains(pkTable))
        {
          continue;
        }

        if(pkTable.isAdminTable())
        {
          // Example: a table listed as a new-ID type that points at an admin table gets that
          // table's reserved key, while any other table gets the recorded MIN(ID), or the reserved
          // key if the admin table was empty.
          value = useNewAdminIDs? getInsertedID(pkTable) : getIDForAdminTable(pkTable);
        }
        else
        {
          // This is null when the target table has no reserved key, and the column is then left
          // out.
          value = getInsertedID(pkTable);
        }
      }
      else if(column.isTypeKey())
      {
        // Uses the first type key returned; an empty list leaves the column out.
        List typeKeys = column.getAssociatedTypeList().getTypeKeys(true);
        if(typeKeys.size() > 0)
        {
          value = typeKeys.get(0);
        }
      }
      else if (column.getDataType().getName().compareToIgnoreCase("longint") == 0)
      {
        // Data types named longint get the largest 64-bit value, ahead of the generic JDBC-type
        // handling below.
        value = Long.MAX_VALUE;
      }
      else
      {
        IDataType adt = column.getDataType();

        // CLOB columns take the whole base string, unchanged.
        if (adt.asPersistentDataType().getJdbcType() == GWJdbcType.CLOB)
        {
          value = CLOBVALUE;
        }
        else if(adt.asPersistentDataType().isCharacterBased())
        {
          String valueBase = CLOBVALUE;

          // Doubles until the base is at least the column length; a column four times the base
          // length needs two doublings.
          while (adt.asPersistentDataType().getLength() > valueBase.length())
          {
            valueBase = valueBase.concat(valueBase);
          }

          int charLength;

          // Encrypted columns are sized by their constrained length instead of the persistent
          // length used in the loop above.
          if (adt.asPersistentDataType().isEncrypted())
          {
            charLength = adt.asConstrainedDataType().getLength(null, null);
          }
          else
          {
            charLength = adt.asPersistentDataType().getLength();
          }

          // A column length of 30 gives a 29-character value.
          value = valueBase.substring(0, charLength - 1); // one char shorter than the column length
        }
        else if(adt.asPersistentDataType().getJdbcType() == GWJdbcType.INTEGER)
        {
          // INTEGER columns get a small fixed value, since their stored width does not depend on
          // the value.
          value = StaticInt.get(123);
        }
        else if(adt.asPersistentDataType().getJdbcType() == GWJdbcType.BIGINT)
        {
          // This is 100 more than Integer.MAX_VALUE, so it fits only in a 64-bit column.
          value = 2147483747l;
        }
        else if(adt.asPersistentDataType().isDecimalBased())
        {
          // For DECIMAL, NUMBER, etc, fill every digit of the precision with 9's, with scale digits after the point
          int left = adt.asPersistentDataType().getPrecision() - adt.asPersistentDataType().getScale();
          int scale = adt.asPersistentDataType().getScale();
          StringBuilder strValue = new StringBuilder();
          for (int ctr = 0; ctr < left; ctr++)
          {
            strValue.append("9");
          }

          for (int ctr = 0; ctr < scale; ctr++)
          {
            if (ctr == 0)
            {
              strValue.append(".");
            }

            strValue.append("9");
          }

          // Currency amounts are parsed from text that carries a currency code after the number,
          // so one is appended.
          if (adt.getName().toLowerCase().equals("currencyamount"))
          {
            strValue.append(" usd");
          }

          // The data type parses the text itself, so the value matches what that type stores.
          value = adt.parseValue(null, strValue.toString());
        }
        else if(adt.asPersistentDataType().getJdbcType() == GWJdbcType.TIMESTAMP)
        {
          value = DateTimeUtil.getNow();
        }
        else if(adt.asPersistentDataType().getJdbcType() == GWJdbcType.BIT)
        {
          value = Boolean.TRUE;
        }
        else if(adt.asPersistentDataType().getJdbcType() == GWJdbcType.BLOB)
        {
          value = BLOBVALUE;
        }
        else if(adt.asPersistentDataType().getJdbcType() == GWJdbcType.SPATIAL_POINT)
        {
          value = SPATIAL_POINT;
        }
        else if(adt.asPersistentDataType().getJdbcType() == GWJdbcType.SPATIAL_POLYGON)
        {
          value = SPATIAL_POLYGON;
        }
        else
        {
          // Any other JDBC type fails the test, so a new column type needs its own branch here.
          junit.framework.Assert.fail("unexpected ADT - " + adt);
        }
      }

      // A value left null by the skipped foreign key, missing key or empty type list cases is not
      // added to the insert.
      if(value != null)
      {
        FieldDataValuePair fdvp = new FieldDataValuePair(column.getDataType(), value, column.getSequenceString(), column.getName());
        // isIdentity() is always false here, because identity columns were skipped at the top of
        // the loop.
        insertValues.addPair(column.isIdentity(), fdvp);
        numValues++;
      }
    }

    // A row with no values at all fails here, before any SQL is run.
    junit.framework.Assert.assertTrue(numValues > 0);
    try
    {
      int numRows = insertValues.executeInsert();
      // The table name is the assertion message, so a failure shows which table the insert went
      // wrong on.
      junit.framework.Assert.assertEquals(table.getName(), 1, numRows);
    }
    catch (DBException dbe)
    {
      // Logs the cause under the database category and rethrows the same exception, so the test
      // still fails.
      PLLoggerCategory.SERVER_DATABASE.error("PageSizeTest.insertIntoTable() failed: " + dbe.getMessage(), dbe.getCause());
      throw dbe;
    }
  }

  private Key getInsertedID(DBTable table)
  {
    // Null for tables that had no key reserved, such as temporary or non-keyable ones.
    return _tableNamesToIds.get(table.getName());
  }

  private void putInsertedID(AbstractDBTable table, Key key)
  {
    _tableNamesToIds.put(table.getName(), key);
  }

  private Key getIDForAdminTable(DBTable table)
  {
    return _adminTableNamesToIds.get(table.getName());
  }

  private void putIDForAdminTable(DBTable table, long id)
  {
    // Wraps the raw ID in a Key of the table's entity type.
    _adminTableNamesToIds.put(table.getName(), new Key(table.getType(), id));
  }

  /**
   * Runs the block through the transaction manager. When a TransactionException wraps an Exception
   * or Error, that cause is rethrown so the test shows the original failure; with no cause, or any
   * other Throwable, the TransactionException itself is thrown.
   */
  private synchronized ChangedBeans executeInTx(ActiveUserTransaction block) throws Exception
  {
    try
    {
      return ServerDependencies.getTransactionManager().execute(block);
    }
    catch (TransactionException e)
    {
      Throwable t = e.getCause();
      if (t != null)
      {
        if (t instanceof Exception)
        {
          throw (Exception) t;
        }
        else if (t instanceof Error)
        {
          throw (Error) t;
        }
      }
      throw e;
    }
  }

}
