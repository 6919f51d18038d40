/*
 * Parses the text of bcp_datadesc.txt into per-table column names and column types, and optionally
 * a replication handler for each column, all keyed by lowercased table name. A regex finds each
 * table entry of the form product, optional x, optional st, underscore, entity, then a
 * parenthesized column list. Each column list is parsed into a LinkedHashMap, so the file order
 * becomes the written order shared by the three parallel lists. Handlers are chosen per column: a
 * special handler from IBCPInfo comes first, otherwise the column type decides, and references to
 * replicate-once or excluded tables are copied unchanged. The maps and lists are unmodifiable once
 * built, and the getters return null for a table that is not described.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.entity.IEntityType;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.cotta.TPath;

import org.apache.commons.lang.StringUtils;

public class BCPDataDesc {
  /**
   * Both loaders read this file from the given BCP directory.
   */
  private static final String BCP_DATADESC_FILE_NAME = "bcp_datadesc.txt";
  /**
   * Compared with lowercased column names to pick the row-number handler.
   */
  private static final String ROW_NUMBER_COLUMN_NAME = "rownumber";

  // mapping of table names to column types
  private final Map<String, List<ColumnType>> _tableNameToColumnTypes;

  // mapping of table names to column names
  private final Map<String, List<String>> _tableNameToColumnNames;

  // mapping of table names to column replication handlers
  private final Map<String, List<ReplicationHandler>> _tableNameToReplicationHandlers;

  /**
   * Reads the whole file into a String and parses it with handlers; bcpInfo must be non-null,
   * because handler loading calls its methods.
   */
  public static BCPDataDesc loadAndSetReplicationHandlers(TPath bcpDir,
                                                          String shortProductName,
                                                          IBCPInfo bcpInfo,
                                                          BCPStats bcpStats,
                                                          PerfResourceFactory perfResourceFactory) throws IOException {
    File bcpDataDescFile = new File(bcpDir.toPathString(), BCP_DATADESC_FILE_NAME);
    return new BCPDataDesc(FileUtil.getContent(bcpDataDescFile), shortProductName, bcpInfo, bcpStats, perfResourceFactory);
  }

  /**
   * Use this method if you have no need for Replication Handlers.
   */
  public static BCPDataDesc loadColumnTypesOnly(TPath bcpDir, String shortProductName) throws IOException {
    File bcpDataDescFile = new File(bcpDir.toPathString(), BCP_DATADESC_FILE_NAME);
    return new BCPDataDesc(FileUtil.getContent(bcpDataDescFile), shortProductName);
  }

    /**
     * Parsing fills local mutable maps, which are then wrapped unmodifiable; the per-table lists
     * inside them are unmodifiable too.
     */
    public BCPDataDesc(String bcpDataDescFileContents, String shortProductName, IBCPInfo bcpInfo, BCPStats bcpStats, PerfResourceFactory perfResourceFactory) {
        Map<String, List<ColumnType>> tableNameToColumnTypes = new HashMap<String, List<ColumnType>>();
        Map<String, List<String>> tableNameToColumnNames = new HashMap<String, List<String>>();
        Map<String, List<ReplicationHandler>> tableNameToReplicationHandlers = new HashMap<String, List<ReplicationHandler>>();
        parseFile(bcpDataDescFileContents,
                shortProductName,
                tableNameToColumnTypes,
                tableNameToColumnNames,
                tableNameToReplicationHandlers,
                bcpInfo,
                bcpStats,
                perfResourceFactory);
        _tableNameToColumnTypes = Collections.unmodifiableMap(tableNameToColumnTypes);
        _tableNameToColumnNames = Collections.unmodifiableMap(tableNameToColumnNames);
        _tableNameToReplicationHandlers = Collections.unmodifiableMap(tableNameToReplicationHandlers);
    }

  /**
   * Passes null as the handler map so parseFile skips handler loading; the handler map stays
   * empty, so getColumnReplicationHandlersInWrittenOrder returns null for every table.
   */
  BCPDataDesc(String bcpDataDescFileContents, String shortProductName) {
      // only loads: tableNameToColumnTypes & tableNameToColumnNames
      Map<String, List<ColumnType>> tableNameToColumnTypes = new HashMap<String, List<ColumnType>>();
      Map<String, List<String>> tableNameToColumnNames = new HashMap<String, List<String>>();
      Map<String, List<ReplicationHandler>> tableNameToReplicationHandlers = new HashMap<String, List<ReplicationHandler>>();
      parseFile(bcpDataDescFileContents, shortProductName, tableNameToColumnTypes, tableNameToColumnNames, null, null, null, null);
      _tableNameToColumnTypes = Collections.unmodifiableMap(tableNameToColumnTypes);
      _tableNameToColumnNames = Collections.unmodifiableMap(tableNameToColumnNames);
      _tableNameToReplicationHandlers = Collections.unmodifiableMap(tableNameToReplicationHandlers);
  }

  //Pass null in for: tableNameToReplicationHandlers, bcpInfo, bcpStats, & perfResourceFactory if you don't want them loaded.
  static void parseFile(String bcpDataDescFileContents,
                        String shortProductName,
                        Map<String, List<ColumnType>> tableNameToColumnTypes,
                        Map<String, List<String>> tableNameToColumnNames,
                        Map<String, List<ReplicationHandler>> tableNameToReplicationHandlers,
                        IBCPInfo bcpInfo,
                        BCPStats bcpStats,
                        PerfResourceFactory perfResourceFactory) {
    String tableDescRegex = generateTableDescRegex(shortProductName);
    Pattern tablePattern = Pattern.compile(tableDescRegex);
    Matcher tableMatcher = tablePattern.matcher(bcpDataDescFileContents);
    // Each match is one table entry; a later entry with the same table name replaces an earlier
    // one through put.
    while (tableMatcher.find()) {
      String entityName = tableMatcher.group(3);
      StringBuilder tableNameBuf = new StringBuilder(shortProductName);
      // Example: product "CC" and text "ccst_Claim(id id, name varchar 64)" give group 1 null,
      // group 2 "st" and entity "Claim", so the table name "CCst_Claim" becomes "ccst_claim".
      if (tableMatcher.group(1) != null) {
        tableNameBuf.append("x");
      }
      if (tableMatcher.group(2) != null) {
        tableNameBuf.append("st");
      }
      tableNameBuf.append("_");
      tableNameBuf.append(entityName);
      String tableNameLowerCase = tableNameBuf.toString().toLowerCase();
      // Lowercased before parsing, so column names, types and extra info are all lowercase.
      String columnDescs = tableMatcher.group(4).toLowerCase();
      LinkedHashMap<String, ColumnType> columnNameToColumnType = parseColumnDescs(columnDescs);

      tableNameToColumnTypes.put(tableNameLowerCase, Collections.unmodifiableList(new ArrayList<ColumnType>(columnNameToColumnType.values())));
      tableNameToColumnNames.put(tableNameLowerCase, Collections.unmodifiableList(new ArrayList<String>(columnNameToColumnType.keySet())));
      // A null map means handlers are not wanted; bcpInfo, bcpStats and perfResourceFactory are
      // only used in this branch.
      if (tableNameToReplicationHandlers != null) {
        tableNameToReplicationHandlers.put(tableNameLowerCase, loadColumnReplicationHandlers(columnNameToColumnType.entrySet().iterator(), entityName, tableNameLowerCase, bcpInfo, bcpStats, perfResourceFactory));
      }
    }
  }

  /**
   * Takes the type's database table name and drops everything up to and including the first
   * underscore, so "cc_claim" and "ccst_claim" both give "claim"; with no underscore, indexOf
   * returns -1 and the whole name is kept. These names are compared with refto values when
   * choosing handlers.
   */
  private static String typeToStringTransformation(IEntityType type) {
    // Get Full Table Name.
    String fullTableName = DatabaseDependencies.getDatabase().getDataModel().getDBTable(type).getName().toLowerCase();
    // Return portion after the Product Shortname and the first Underscore.
    return fullTableName.substring(fullTableName.indexOf("_") + 1);
  }

  /**
   * Each find reads a column name, an optional type, optional extra info and an optional comma:
   * "id id, name varchar 64" gives ("id", "id", null) and then ("name", "varchar", "64").
   */
  static LinkedHashMap<String, ColumnType> parseColumnDescs(String columnDescs) {
    LinkedHashMap<String, ColumnType> columnNameToColumnType = new LinkedHashMap<String, ColumnType>();
    Matcher columnMatcher = COLUMN_DESC_PATTERN.matcher(columnDescs);
    while (columnMatcher.find()) {
      // A repeated column name replaces the earlier type but keeps the earlier position, because
      // LinkedHashMap keeps insertion order on re-put.
      String columnName = columnMatcher.group(1).toLowerCase();
      String type = columnMatcher.group(2);
      // The type group is null when a column has no type; isEmpty accepts null, so null is passed
      // on unchanged.
      if (!StringUtils.isEmpty(type)) {
        type = type.toLowerCase();
      }
      String additionalInfo = columnMatcher.group(3);
      ColumnType columnType = ColumnType.getColumnType(type, additionalInfo);
      columnNameToColumnType.put(columnName, columnType);
    }
    return columnNameToColumnType;
  }

  /**
   * The replicate-once and exclusion sets are built once per table; then one handler is added per
   * column in iterator order, so list positions match the column name list.
   */
  static List<ReplicationHandler> loadColumnReplicationHandlers(Iterator<Map.Entry<String, ColumnType>> columns,
                                                                String entityName,
                                                                String tableNameLowerCase,
                                                                IBCPInfo bcpInfo,
                                                                BCPStats bcpStats,
                                                                PerfResourceFactory perfResourceFactory) {

    // Build the String sets of Table Names (that cannot reference *or be referenced by* unique rows).
    LinkedHashSet<String> replicateOnceTables = new LinkedHashSet<String>();
    // Converted to the part after the prefix so they can be compared directly with the refto names
    // of FK-style columns.
    for (IEntityType replicateOnceType : bcpInfo.getReplicateOnceTypes()) {
      replicateOnceTables.add(typeToStringTransformation(replicateOnceType));
    }
    LinkedHashSet<String> exclusionTables = new LinkedHashSet<String>();
    for (IEntityType exclusionType : bcpInfo.getExcludedTypes()) {
      exclusionTables.add(typeToStringTransformation(exclusionType));
    }

    List<ReplicationHandler> replicationHandlers = new ArrayList<ReplicationHandler>();
    while (columns.hasNext()) {
      Map.Entry<String, ColumnType> entry = columns.next();
      String columnName = entry.getKey();
      ColumnType columnType = entry.getValue();
      ReplicationHandler replicationHandler = loadReplicationHandler(entityName,
              columnName, columnType, tableNameLowerCase,
              bcpInfo, bcpStats, perfResourceFactory, replicateOnceTables, exclusionTables);
      replicationHandlers.add(replicationHandler);
    }
    return Collections.unmodifiableList(replicationHandlers);
  }


  //Creates the ReplicationHandler for one specific column.
  //Each ReplicationType has it's own instance, except: ReplicationHandlerCopy.INSTANCE
  //WARNING! This is created just once for the entire file, different threads use the same instance!!
  static ReplicationHandler loadReplicationHandler(String entityName,
                                                   String columnName,
                                                   ColumnType columnType,
                                                   String tableNameLowerCase,
                                                   IBCPInfo bcpInfo,
                                                   BCPStats bcpStats,
                                                   PerfResourceFactory perfResourceFactory,
                                                   Set<String> replicateOnceTables,
                                                   Set<String> exclusionTables) {
    // A special handler from bcpInfo overrides every type-based choice below.
    Class specialReplicationHandlerClass = bcpInfo.getSpecialReplicationHandler(entityName, columnName);
    if (specialReplicationHandlerClass != null) {
      return instantiateReplicationHandler(specialReplicationHandlerClass, bcpStats, tableNameLowerCase, perfResourceFactory);
    } else if (columnType instanceof ColumnTypeId
            || columnType instanceof ColumnTypeBranchRoot
            || columnType instanceof ColumnTypeFixedID) {
      // Id, branch-root and fixed-id columns get an ID handler keyed by this column's own table.
      return new ReplicationHandlerID(bcpStats, tableNameLowerCase, perfResourceFactory);
    } else if (columnType instanceof ColumnTypePublicId) {
      return new ReplicationHandlerPublicID(bcpStats, tableNameLowerCase, perfResourceFactory);
    } else if (columnType instanceof ColumnTypeBranchRef) {
      String branchRootType = ((ColumnTypeBranchRef) columnType).getRefto();
      // The referenced table keeps this table's prefix: "ccst_claim" with refto "policy" gives
      // "ccst_policy".
      String branchRootTable = tableNameLowerCase.split("_")[0] + "_" + branchRootType;
      // References to replicate-once or excluded tables use the shared copy handler instead of a
      // per-table handler.
      if ( replicateOnceTables.contains(branchRootType) || exclusionTables.contains(branchRootType) ) {
        return ReplicationHandlerCopy.INSTANCE;
      } else {
        return new ReplicationHandlerBranchRef(bcpStats, branchRootTable, perfResourceFactory);
      }
    } else if (columnType instanceof ColumnTypeEffDatedFK) {
      String refToType = ((ColumnTypeEffDatedFK) columnType).getRefto();
      String refToTable = tableNameLowerCase.split("_")[0] + "_" + refToType;
      if ( replicateOnceTables.contains(refToType) || exclusionTables.contains(refToType) ) {
        return ReplicationHandlerCopy.INSTANCE;
      } else {
        return new ReplicationHandlerEffDatedFK(bcpStats, refToTable, perfResourceFactory);
      }
    } else if (columnName.equals(ROW_NUMBER_COLUMN_NAME)) {
      // Table Specific Row Number.
      return new ReplicationHandlerRowNumber(bcpStats, tableNameLowerCase, perfResourceFactory);
    } else if (columnType instanceof ColumnTypeFK) {
      // Reached only for columns not named rownumber, so a rownumber column with a plain FK type
      // gets the row-number handler, while branch-ref and effective-dated FK types are decided
      // earlier.
      String refToType = ((ColumnTypeFK) columnType).getRefto();
      String refToTable = tableNameLowerCase.split("_")[0] + "_" + refToType;
      if ( replicateOnceTables.contains(refToType) || exclusionTables.contains(refToType) ) {
        return ReplicationHandlerCopy.INSTANCE;
      } else {
        return new ReplicationHandlerFK(bcpStats, refToTable, perfResourceFactory);
      }
    } else {
      // Any column not matched above is copied through the single shared INSTANCE.
      return ReplicationHandlerCopy.INSTANCE;
    }
  }

  //Use this always to instantiate a ReplicationHandler
  static ReplicationHandler instantiateReplicationHandler(Class handlerClass, BCPStats bcpStats, String tableNameLowerCase, PerfResourceFactory perfResourceFactory) {
    // First tries a public static getInstance taking these parameters, then a public constructor
    // with the same parameters. A missing getInstance falls through silently; access or invocation
    // failures, and the NullPointerException that invoking an instance method with a null receiver
    // throws, are printed and also fall through.
    Class[] params = {IBCPStats.class, String.class, PerfResourceFactory.class};
    try {
      Method m = handlerClass.getMethod("getInstance", params);
      return (ReplicationHandler) m.invoke(null, bcpStats, tableNameLowerCase, perfResourceFactory);
    } catch (NoSuchMethodException e) {
      // ignore -- means there's no getInstance method, so try next option
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

    try {
      // Any failure to construct is turned into a RuntimeException naming the handler class.
      Constructor constructor = handlerClass.getConstructor(params);
      return (ReplicationHandler) constructor.newInstance(bcpStats, tableNameLowerCase, perfResourceFactory);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException("ReplicationHandler class " + handlerClass.getName()
              + " does not have the standard constructor: " + e.getMessage(), e);
    }
    catch (InvocationTargetException e) {
      throw new RuntimeException("Failed to instantiate a new instance of ReplicationHandler class " + handlerClass.getName() + ": " + e.getMessage(), e);
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException("Failed to instantiate a new instance of ReplicationHandler class " + handlerClass.getName() + ": " + e.getMessage(), e);
    }
    catch (InstantiationException e) {
      throw new RuntimeException("Failed to instantiate a new instance of ReplicationHandler class " + handlerClass.getName() + ": " + e.getMessage(), e);
    }
  }


  private static String generateTableDescRegex(String shortProductName) {
    // The product name is lowercased, so a table prefix must be lowercase in the file; the
    // parenthesized list may hold letters, digits, underscores, whitespace, commas and hyphens.
    return shortProductName.toLowerCase() + "(x)?(st)?_(\\w+)\\(([a-zA-Z_0-9\\s,-]+)\\)";
  }

  /**
   * The type and extra-info groups are optional, and the trailing comma ends one column
   * description.
   */
  private static final Pattern COLUMN_DESC_PATTERN = Pattern.compile("(\\w+)\\s*(\\w+)?\\s*([a-zA-Z_0-9-]+)?,?");

  /**
   * Return the list of column names in the order that they should be written
   */
  public List<String> getColumnNamesInWrittenOrder(String lowerTableName) {
    // The key must already be lowercase; an unknown table gives null.
    return _tableNameToColumnNames.get(lowerTableName);
  }

    /**
     * Returns the collection of column data types in the order that they should be written.
     */
    public List<ColumnType> getColumnTypesInWrittenOrder(String lowerTableName) {
        return _tableNameToColumnTypes.get(lowerTableName);
    }

  /**
   * Returns the collection of replication handlers for the columns in the order that they should be written.
   */
  public List<ReplicationHandler> getColumnReplicationHandlersInWrittenOrder(String lowerTableName) {
    // Returns null for every table when the object was loaded with column types only.
    return _tableNameToReplicationHandlers.get(lowerTableName);
  }

}
