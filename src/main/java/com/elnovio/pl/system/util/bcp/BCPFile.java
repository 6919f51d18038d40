package com.elnovio.pl.system.util.bcp;

import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.PublicIDStagingColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.support.MSGeographySerializer;
import com.elnovio.pl.system.database.support.OracleGeographySerializer;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import entity.ArchiveDocumentReferences;
import entity.EffDated;
import entity.EffDatedBranch;
import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaPropertyInfo;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang.NotImplementedException;

/**
 * This abstract class provides the logic for the generation of BCP files for a Elnovio data model.
 * Subclasses must implement isStaging().
 */
public abstract class BCPFile extends ResultSetHandler {

  public static final String FILE_SUFFIX = ".txt"; //the default file extension for the BCP files
  private BCPColumn[] _orderedColumns; //ordered bcp columns
  private Writer _fileWriter; //file writer for the current BCP file
  private BCPBlobFile _blobFile; //Optional blob file for storing blob data
  private BCPClobFile _clobFile; //Optional clob file for storing clob data
  private String _tableName; //table name
  private IEntityType _entityType; //entity type
  private TableMetadata _associatedTableMetadata;

  private LoadingCache<String, ColumnPropertyInfoWrapper> _columnNameToPropertyInfoMap;
  
  private String _filename;
  private String _dir; //directory for this file
  private long _numRows; //# of rows (records) written to this file
  private long _maxId; //max ID
  private long _minId; //min ID
  private Map<String, IDataType>_columnNameToDataTypeMap;
  private String _idColumnName = null;
  private String _branchRootTableName;
  
  
  /**
   * BCPFile Constructor, set the global vars for this class
   *
   * @param dir       the directory to put this file in
   */ 
  public BCPFile(IEntityType type, String tableName, String filename, String dir) throws IOException {
    _entityType = type;
    _associatedTableMetadata = TableMetadata.getTableMetadata(type);
    _tableName = tableName;
    _filename = filename;
    _dir = dir;
    _numRows = 0;
    _maxId = 0;
    _minId = 0;
    _blobFile = null;
    _clobFile = null;
    // Columns without metadata, or whose property cannot be resolved, are cached as a wrapper
    // holding null. The wrapper exists so the cache can store a miss, because a Guava loader may
    // not return null.
    _columnNameToPropertyInfoMap = CacheBuilder.newBuilder().build(CacheLoader.from(new Function<String, ColumnPropertyInfoWrapper>() {
      public ColumnPropertyInfoWrapper apply(@Nullable String columnName) {
        IPropertyInfo property = null;
        DBColumnMetadata columnMetadata = _associatedTableMetadata.getColumnByName(columnName);
        if (null != columnMetadata) {
          IEntityType[] owningTypes = columnMetadata.getOwnersIntrinsicType();
          // If the column metadata names no owning type, the property is resolved against this
          // file's own entity type.
          IEntityType owningType = (owningTypes.length > 0) ? owningTypes[0] : _entityType;

          property = columnMetadata.getPropertyInfo(owningType);
        }
        return new ColumnPropertyInfoWrapper(property);
      }
    }));
    // The ordered columns must exist before the data-type map below is filled, because that loop
    // walks getOrderedColumns().
    _orderedColumns = readOrderedColumns();
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    _columnNameToDataTypeMap = new HashMap<String,IDataType>();
    if (isStaging()) {
      DBStagingTable stagingTable = dataModel.getDBStagingTable(_entityType);
      if (stagingTable == null) {
        // A staging BCP file can only be built for types that have a staging table.
        throw new IllegalStateException("cannot generate bcp for type because it is not loadable:" + _entityType.getName());
      }
      PublicIDStagingColumn publicIDColumn = stagingTable.getPublicIDStagingColumn();
      _idColumnName = null != publicIDColumn ? publicIDColumn.getName() : null;
      // Map of columns to their types
      BCPColumn[] columns = getOrderedColumns();
      for (BCPColumn column : columns) {
        String columnName = column.getColumnName();
        // getDBColumn is assumed to find every ordered column. A name that the table does not have
        // would fail here with a NullPointerException.
        _columnNameToDataTypeMap.put(columnName, stagingTable.getDBColumn(columnName).getDataType());
      }
    } else {
      DBTable dbTable = dataModel.getDBTable(_entityType);
      SourceColumn idColumn = dbTable.getIdColumn();
      _idColumnName = null != idColumn ? idColumn.getName() : null;
      // map of columns to their types
      BCPColumn[] columns = getOrderedColumns();
      for (BCPColumn column : columns) {
        _columnNameToDataTypeMap.put(column.getColumnName(), dbTable.getDBColumn(column.getColumnName()).getDataType());
      }
    }
  }


  /**
   * Create the passed-in subdirectory (if it doesn't exist).
   * @param dir the subdirectory to create
   */
  private void mkdir(String dir) {
    File f = new File(dir);
    boolean madeDirs = f.mkdirs();
    if (madeDirs) {
      PLLoggerCategory.DATAGEN.debug("BCPFile.mkdir created directory: " + dir);
    }
  }

  /**
   * Indicates whether this class represents a staging table or a main database table.
   *
   * @return true if this BCP file is for a staging table, false if it is for a main database table
   */
  public abstract boolean isStaging();

  /**
   * Public accessor for the list of columns associated with this BCP file
   */
  public BCPColumn[] getOrderedColumns() {
    return _orderedColumns;
  }

  /**
   * Public accessor for the table name
   */
  public String getTableName() {
    return _tableName;
  }

  /**
   * Public accessor for the Entity Type
   */
   public IEntityType getEntityType(){
    return _entityType;
   }
  

  /**
   * Public accessor for the directory containing this bcp file
   */
  public String getDir() {
    return _dir;
  }

  /**
   * force the stream to be flushed out
   */
  public synchronized void flush() throws IOException {
    if (null != _fileWriter) {
      _fileWriter.flush();
    }
    if (null != _blobFile) {
      _blobFile.flush();
    }
    if (null != _clobFile) {
      _clobFile.flush();
    }
  }

  /**
   * Close a stream prior to moving to another table
   */
  public synchronized void close() throws IOException {
    if (null != _fileWriter) {
      StreamUtil.close(_fileWriter);
      _fileWriter = null;
    }
    if (null != _blobFile) {
      _blobFile.close();
      _blobFile = null;
    }
    if (null != _clobFile) {
      _clobFile.close();
      _clobFile = null;
    }
  }

  /**
   * Public accessor for the BCP filename
   */
  public String getBCPFilename() {
    return _filename;
  }

  /**
   * Blob data goes into a sibling ".bin" file next to the data file, for example "x.txt" becomes
   * "x.bin".
   */
  String getBlobFileName() {
    // Only the first ".txt" is rewritten, and it may appear anywhere in the name. A filename
    // without the suffix comes back unchanged, so the blob file would share the data file's name.
    return getBCPFilename().replace(FILE_SUFFIX, ".bin");
  }

  /**
   * Clob data goes into a sibling ".lob" file next to the data file, for example "x.txt" becomes
   * "x.lob".
   */
  String getClobFileName() {
    return getBCPFilename().replace(FILE_SUFFIX, ".lob");
  }

  /**
   * Public accessor for the total number of the records written to this file
   *
   * @return number of rows written to the table
   */
  public long getNumRows() {
    return _numRows;
  }

  /**
   * Public accessor for the maximum ID written to this file
   *
   * @return the highest ID written
   */
  public long getMaxId() {
    return _maxId;
  }

  /**
   * Public accessor for the minimum ID written to this file
   *
   * @return the lowest ID written
   */
  public long getMinId() {
    return _minId;
  }

  /**
   * Return the IEntityPropertyInfo or IJavaPropertyInfo for this column.
   * @param columnName The column to check.
   */
  public IPropertyInfo getPropertyInfo(String columnName) {
    // getUnchecked never returns null here, because the loader always produces a wrapper. Any
    // property kind other than entity or Java property info is reported as null.
    IPropertyInfo prop = _columnNameToPropertyInfoMap.getUnchecked(columnName).getProperty();
    if (prop instanceof IEntityPropertyInfo) {
      return prop;
    } else if (prop instanceof IJavaPropertyInfo) {
      return prop;
    } else {
      return null;
    }
  }

  /**
   * Return if the IEntityPropertyInfo for this column has a length
   *
   * @param columnName The column to check.
   * @return true if the column has a length.
   */
  public boolean hasLength(String columnName) {
    IEntityPropertyInfo columnPropertyInfo = getIEntityPropertyInfoForColumn(columnName);
    if (columnPropertyInfo == null) {
      return false;
    }
    IDataType dataType = DataTypes.get(columnPropertyInfo);
    // A column without entity property info has no length. Otherwise the column has a length only
    // when the constrained data type returns a non-null length.
    return dataType.asConstrainedDataType().getLength(null, columnPropertyInfo) != null;
  }

  /**
   * Return the length of this column if it has one.
   *
   * @param columnName The column to check.
   * @return The length if it has one, -1 otherwise.
   */
  public int getLength(String columnName) {
    IEntityPropertyInfo columnPropertyInfo = getIEntityPropertyInfoForColumn(columnName);
    if (columnPropertyInfo == null) {
      return -1;
    }
    IDataType dataType = DataTypes.get(columnPropertyInfo);
    Integer length = dataType.asConstrainedDataType().getLength(null, columnPropertyInfo);
    if (length != null) {
      return length;
    }
    return -1;
  }

  /**
   * Return if the IEntityPropertyInfo for this column is a BLOB
   *
   * @param columnName The column to check.
   * @return true if the column is a BLOB
   */
  public boolean isBLOB(String columnName) {
    return isOfJdbcType(columnName, GWJdbcType.BLOB);
  }

  /**
   * Return if the IEntityPropertyInfo for this column is a CLOB
   *
   * @param columnName The column to check.
   * @return true if the column is a CLOB
   */
  public boolean isCLOB(String columnName) {
    return isOfJdbcType(columnName, GWJdbcType.CLOB);
  }

  /**
   * Return if the IEntityPropertyInfo for this column is a SPATIAL POINT
   *
   * @param columnName The column to check.
   * @return true if the column is a SPATIAL POINT
   */
  public boolean isSpatialPoint(String columnName) {
    return isOfJdbcType(columnName, GWJdbcType.SPATIAL_POINT);
  }

  /**
   * Return if the IEntityPropertyInfo for this column is a SPATIAL POLYGON
   *
   * @param columnName The column to check.
   * @return true if the column is a SPATIAL POLYGON
   */
  public boolean isSpatialPolygon(String columnName) {
    return isOfJdbcType(columnName, GWJdbcType.SPATIAL_POLYGON);
  }


  private boolean isOfJdbcType(String columnName, GWJdbcType jdbcType) {
    IEntityPropertyInfo columnPropertyInfo = getIEntityPropertyInfoForColumn(columnName);
    if (columnPropertyInfo == null) {
      return false;
    }
    IDataType dataType = DataTypes.get(columnPropertyInfo);
    return dataType.asPersistentDataType().getJdbcType() == jdbcType;
  }

  /**
   * Checks if the column type is a timestamp
   *
   * @param columnName The column to check.
   * @return True if the column is a timestamp type.  False otherwise.
   */
  public boolean isTimestamp(String columnName) {
    IEntityPropertyInfo columnPropertyInfo = getIEntityPropertyInfoForColumn(columnName);

    return columnPropertyInfo != null && TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), columnPropertyInfo.getFeatureType());

  }

  /**
   * Return the IEntityPropertyInfo for this column.
   *
   * @param columnName The column to check.
   * @return null if the column does not have an IEntityPropertyInfo
   */
  public IEntityPropertyInfo getIEntityPropertyInfoForColumn(String columnName) {
    IPropertyInfo iPropertyInfo = getPropertyInfo(columnName);
    if (iPropertyInfo instanceof IEntityPropertyInfo) {
      return (IEntityPropertyInfo) iPropertyInfo;
    } else {
      return null;
    }
  }

  /**
   * Given an ILinkPropertyInfo, return the associated type of the link.
   * @param linkPropertyInfo The link for which to return the related type
   * @return null if there is no associated type
   */
  public IEntityType getLinkEntityType(ILinkPropertyInfo linkPropertyInfo) {
    IType featureType = linkPropertyInfo.getFeatureType();
    if (featureType instanceof IEntityType) {
      return (IEntityType) featureType;
    } else {
      return null;
    }
  }

  /**
   * Return the ILinkPropertyInfo for this column.
   * @param columnName The column to check.
   * @return null if the column does not have an ILinkPropertyInfo
   */
  public ILinkPropertyInfo getLinkPropertyInfo(String columnName) {
    ILinkPropInfoInternal internal = null;
    IEntityPropertyInfo columnPropertyInfo = getIEntityPropertyInfoForColumn(columnName);
    if (columnPropertyInfo == null) {
      return null;
    }

    if (InternalMethods.asIQueryablePropertyInfoInternal(columnPropertyInfo).isLink()) {
      internal = InternalMethods.asIEntityPropInfoInternal(columnPropertyInfo).asLink();
    }

    return (ILinkPropertyInfo) internal;
  }
  
  
  /**
   * Return the table name of the EffDated branch type, or null if the entity is not EffDated
   */
  public String getBranchRootEntity() {
	    // The non-EffDated check is done on every call, before the cache is used, so a null cache
	    // never means "not EffDated".
	    if (!InternalMethods.asIEntityTypeInternal(_entityType).isEffDated()) {
	      return null;
	    }
	    if(_branchRootTableName != null) {
    	     return _branchRootTableName;
        }
	    IEntityTypeInternal entityTypeInternal = InternalMethods.asIEntityTypeInternal(_entityType);
	    IEntityType effDatedBranchType = entityTypeInternal.getEffDatedBranchType();
	    _branchRootTableName = TableMetadata.getTableName(effDatedBranchType);
	    return _branchRootTableName;
	}

  
  /**
   * Check if the PropertyInfo for the column is the EffDated "branchID"
   */
  public boolean isBranchLinkId(String columnName) {
    // Column names are compared without regard to case, because database column names may come
    // back in either case.
    return InternalMethods.asIEntityTypeInternal(_entityType).isEffDated() && columnName.equalsIgnoreCase(EffDated.BRANCHID_DYNPROP.getColumnName());
  }

  /**
   * Check if the PropertyInfo for the column is the EffDatedBranch "periodID"
   */
  public boolean isBranchRootId(String columnName) {
    return InternalMethods.asIEntityTypeInternal(_entityType).isEffDatedBranch() && columnName.equalsIgnoreCase(EffDatedBranch.PERIODID_DYNPROP.getColumnName());
  }
  
  /**
   * Check if the PropertyInfo for the column is the EffDated "fixedID"
   */
  public boolean isFixedID(String columnName) {
    return InternalMethods.asIEntityTypeInternal(_entityType).isEffDated() && columnName.equalsIgnoreCase(EffDated.FIXEDID_DYNPROP.getColumnName());
  }

  /**
   * Check if the link is an EffDated foreign key on an EffDated entity
   */
  public boolean isEffDatedFK(ILinkPropInfoInternal linkPropInfo) {
    return linkPropInfo != null && InternalMethods.asIEntityTypeInternal(_entityType).isEffDated() && linkPropInfo.isEffDated();
  }

  /**
   * Check if the PropertyInfo for the column is the Keyable "ID"
   */
  public boolean isIdProp(String columnName) {
    return InternalMethods.asIEntityTypeInternal(_entityType).isKeyable() &&
      columnName.equalsIgnoreCase(KeyableBean.ID_DYNPROP.getColumnName());
  }

  /**
   * Check if the PropertyInfo for the column is the Keyable "PublicID"
   */
  public boolean isPublicIdProp(String columnName) {
    return InternalMethods.asIEntityTypeInternal(_entityType).isKeyable() &&
      columnName.equalsIgnoreCase(KeyableBean.PUBLICID_DYNPROP.getColumnName());
  }

  /**
   * Check if the PropertyInfo for the column is the Keyable "RootPublicID"
   */
  public boolean isRootPublicIdProp(String columnName) {
    // Only applies to the ArchiveDocumentReferences table
    return _entityType.equals(ArchiveDocumentReferences.TYPE.get()) && columnName.equalsIgnoreCase(ArchiveDocumentReferences.ROOTPUBLICID_PROP.getName());
  }

  /**
   * Is this BCP File for units data?
   *
   * @return true if units
   */
  public boolean isUnitsData() {
    // This is a substring match on the whole directory path, so any path component containing the
    // UNITS marker counts.
    return _dir.contains(BCPDatabaseWriter.UNITS);
  }

  /**
   * Is this BCPFile for users data directory?
   */
  public boolean isForUsersDataDirectory() {
    // This is a substring match on the whole directory path, so any path component containing the
    // USERS marker counts.
    return _dir.contains(BCPDatabaseWriter.USERS);
  }


  public void writeToBCPFile(IBCPInfo bcpInfo) throws IOException, SQLException {
    DatabaseDependencies.getDatabaseAccessor().read(this, buildQueryString(bcpInfo));
  }

  /**
   * Read a row from a JDBC ResultSet and write the corresponding records to the BCP files
   *
   * @param rs JDBC ResultSet from the database query
   * @throws SQLException If a column writer throws
   */
  @Override
  public void readRow(ResultSet rs) throws SQLException {
    // The data file is opened only when the first row arrives, so a table with no rows produces no
    // file.
    initializeFileIfNecessary();

    BCPColumn[] columns = getOrderedColumns();

    try {
      // Loop through  and consume each column in order so the insert has the right order
      boolean appendSeparator = true; // whether a separator should be appended after the current column. This is set by writeColumn
      for (int i = 0; i < columns.length; i++) {
        // Append the column separator (unless first column)
        BCPColumn column = columns[i];
        String columnName = column.getColumnName();
        // writeColumn returns false when the previous blob or clob encoding already ended with its
        // own separator, so no second separator is written before the next column.
        if (i > 0 && appendSeparator) {
          writeColumnSeparator();
        }
        // The flag belongs to the column just written and decides the separator before the next
        // column. The separator after the last column is replaced by the row separator.
        appendSeparator = writeColumn(rs, columnName);
      }
      writeRowSeparator();

      updateStats(rs, _idColumnName);
    } catch (IOException e) {
      // Re-throw
      throw new RuntimeException(e);
    }
  }

  /**
   * Write value to the BCP file with the special requirements of a blob or clob
   */
  protected boolean writeValue(@Nullable Bundle bundle, Object value, boolean blob, boolean clob) throws IOException {
    boolean appendSeparator = true;
    if (blob) {
      byte[] blobValue = (byte[]) value;
      initializeBlobFileIfNecessary();
      // The blob bytes go to the side file, and the data file only gets the text that encodeBlob
      // returns.
      write(BCPSupport.getInstance().encodeBlob(blobValue, _blobFile));
      appendSeparator = BCPSupport.getInstance().appendColumnSeparatorAfterBlob();
    } else if (clob) {
      String clobValue = (String) value;
      initializeClobFileIfNecessary();
      // The clob text goes to the side file, and the data file only gets the text that encodeClob
      // returns.
      write(BCPSupport.getInstance().encodeClob(clobValue, _clobFile));
      appendSeparator = BCPSupport.getInstance().appendColumnSeparatorAfterClob();
    } else {
      writeStringValue(bundle, value);
    }
    return appendSeparator;
  }

  /**
   * Write null to the BCP file - use the null string defined in the supported class
   */
  protected void writeNull() throws IOException {
    write(BCPSupport.getInstance().getNullString());
  }

  /**
   * Write a row separator to the BCP file
   */
  protected void writeRowSeparator() throws IOException {
    write(BCPSupport.getInstance().getRowSeparator());
  }

  /**
   * Write a column separator to the BCP file.  Should be called before
   * writing any column except the first.
   */
  protected void writeColumnSeparator() throws IOException {
    write(BCPSupport.getInstance().getColumnSeparator());
  }
  

  /**
    * Writes a string to the BCP file
    *
    * @param value the text to write
    */
  public void write(final String value) throws IOException {
    // This fails with a NullPointerException if no row has been read yet, because the writer is
    // created lazily in readRow.
    _fileWriter.write(value);
  }

  /**
   * getTypeKeyValue - get the IDs for the passed in TypeKey so that it gets
   * inserted into the database with the appropriate value.
   * @return a String containing the TypeKey value that we push to the database
   */
  protected String getTypeKeyValue(TypeKey tk) {
    TypeKeyIDResolver typeKeyIDResolver = DatabaseDependencies.getTypeKeyIDResolver();
    Integer intVal = typeKeyIDResolver.getTypeKeyID(tk);
    // This throws a NullPointerException if the resolver has no ID for the type key.
    return intVal.toString();
  }

  /**
   * getForeignKeyValue - get the value to write to the database for a foreign key.
   * The default is to just write out the ID.
   * @param bundle the Bundle
   * @param id the foreign key
   * @return String value to write out for the foreign key
   */
  protected String getForeignKeyValue(Bundle bundle, Key id) {
    return id.toString();
  }

  /**
   * Write a column value to the BCP file.
   *
   * @return boolean indicate whether a separator need to be appended after that column
   */
  protected boolean writeColumn(ResultSet rs, String columnName) throws SQLException, IOException {
    boolean isBlob = isBLOB(columnName);
    boolean isClob = isCLOB(columnName);
    return writeValue(readValue(rs,columnName),isBlob,isClob);
  }

  /**
   * Write a column value to the BCP file.
   *
   * @return boolean indicate whether a separator need to be appended after that column
   */
  protected boolean writeValue(Object value, boolean blob, boolean clob) throws IOException {
    return writeValue(null,value,blob,clob);
  }


  /**
   * Write a column value to the BCP file.
   *
   * @return boolean indicate whether a separator need to be appended after that column
   */
  protected boolean writeValue(Object value, boolean clob) throws IOException {
    return writeValue(null,value,false,clob);
  }


    /**
     * Called by readRow() method to read a value for a given column from the passed in result set
     *
     * @param rs the result set to read from
     * @param columnName the column name
     * @return the value
     * @throws SQLException if the result set cannot be read
     */
    protected Object readValue(ResultSet rs, String columnName) throws SQLException {
    Object returnValue = null;

    Object tmpValue = rs.getObject(columnName);
    if (null != tmpValue) {

      IDataType dbColumnDataType = _columnNameToDataTypeMap.get(columnName);
      if(null == dbColumnDataType) {
           // The type map holds only the ordered columns, so reading any other column fails here.
           throw new IllegalStateException("No column '" + columnName + "' found on entity '" + _entityType.getRelativeName()  +  "'");
      }


      if (dbColumnDataType.asPersistentDataType().getJdbcType() == GWJdbcType.BIT) {
        returnValue = rs.getBoolean(columnName);
      } else if (dbColumnDataType.asPersistentDataType().getJdbcType() == GWJdbcType.TIMESTAMP) {
        returnValue = rs.getTimestamp(columnName);
      } else if (dbColumnDataType.asPersistentDataType().getJdbcType() == GWJdbcType.BLOB) {
        PLLoggerCategory.DATAGEN.info("Loading BLOB column " + columnName);
        Blob blob = rs.getBlob(columnName);
        try {
          // getBytes takes an int length, so a blob longer than Integer.MAX_VALUE bytes cannot be
          // read in one call.
          if(blob.length() > Integer.MAX_VALUE) {
             throw new IllegalStateException("BLOB column '" + columnName + "' on entity '" + _entityType.getRelativeName()  +  "' too large (" + blob.length() + ") for BCP");
          }
          // An empty blob becomes a zero-length array rather than null, so it is written as an
          // empty blob and not as the null string.
          if(blob.length() == 0) {
            returnValue = new byte[0];
          } else {
            // JDBC blob positions start at 1.
            returnValue = blob.getBytes(1, (int)blob.length());
          }
        } finally {
          // The blob is freed even when reading it or the size check throws.
          blob.free();
        }
      } else if (dbColumnDataType.asPersistentDataType().getJdbcType() == GWJdbcType.SPATIAL_POINT) {
        if (DBType.getCurrentType().isSQLServer()) {
          returnValue = MSGeographySerializer.toPoint(rs.getBytes(columnName));
        } else if (DBType.getCurrentType().isOracle()) {
          returnValue = OracleGeographySerializer.toPoint(rs.getBytes(columnName));
        } else if (DBType.getCurrentType().isH2()) {
          // H2 returns the point as its text form, so no serializer is applied.
          returnValue = rs.getString(columnName);
        } else {
          throw new IllegalStateException("Unknown database type: " + DBType.getCurrentType());
        }
      } else if (dbColumnDataType.asPersistentDataType().getJdbcType() == GWJdbcType.SPATIAL_POLYGON) {
        throw new NotImplementedException("We do not support loading of spatial polygons");
      } else {
        returnValue = rs.getString(columnName);
      }
    }

    return returnValue;
  }

  /**
   * Return an array of ordered columns for this table
   */
  private BCPColumn[] readOrderedColumns() {
    List<BCPColumn> columnList = new ArrayList<BCPColumn>();

    //fetch ordered list of column names
    List results = BCPSupport.getInstance().getOrderedColumnNameList(this);
    for (int j = 0; j < results.size(); j++) {
      String columnName = (String) results.get(j);

      // Position matters so build a sorted set based on column position
      // Column position starts with '1'
      BCPColumn column = new BCPColumn(j + 1, columnName);

      columnList.add(column);
    }

    // now we have to sort the column list so it is in the correct order
    Collections.sort(columnList, BCPColumn.COMPARATOR);

    return columnList.toArray(new BCPColumn[columnList.size()]);

  }

  private void writeBCPFileHeader() throws IOException {
    BCPSupport.getInstance().writeBCPFileHeader(_fileWriter, this);
  }

  private void initializeFileIfNecessary() {
    if (null == _fileWriter) {

      String bcpFilename = null;

      try {
        // create the table subdirectory for the bcp file if it doesn't exist yet
        String tableDir = _dir + File.separator + _tableName;
        // The data file goes into a per-table subdirectory: dir/table/filename.
        mkdir(tableDir);
        bcpFilename = tableDir + File.separator + getBCPFilename();

        Writer result;
        try {
          FileOutputStream fileOutputStream = new FileOutputStream(new File(bcpFilename));
          String characterSet = BCPSupport.getInstance().getStreamCharacterSet();
          result = new OutputStreamWriter(fileOutputStream,characterSet);
        } catch (UnsupportedEncodingException ex) {
          throw new RuntimeException(ex);
        }

        _fileWriter = new BufferedWriter(result);

        //write the bcp file header
        writeBCPFileHeader();
      } catch (IOException e) {
        throw new RuntimeException("Failed to initialize the BCP file - " + bcpFilename, e);
      }

    }
  }

  private void initializeBlobFileIfNecessary() {
    if (null == _blobFile) {
      String blobFilePath = _dir + File.separator + getTableName() + File.separator + getBlobFileName();
      PLLoggerCategory.DATAGEN.info("Creating BLOB file: " + blobFilePath);

      try {
        // Only _dir is created here, not dir/table. The blob file therefore relies on the table
        // subdirectory already existing, which initializeFileIfNecessary creates when the first
        // row is read.
        mkdir(_dir);
        _blobFile = new BCPBlobFile(blobFilePath);
      } catch (IOException e) {
        throw new RuntimeException("Failed to initialize the BCP BLOB file - " + blobFilePath, e);
      }
    }

  }

  private void initializeClobFileIfNecessary() {
    if (null == _clobFile) {
      String clobFilePath = _dir + File.separator + getTableName() + File.separator + getClobFileName();
      PLLoggerCategory.DATAGEN.info("Creating CLOB file: " + clobFilePath);

      try {
        // As with the blob file, only _dir is created here. The dir/table subdirectory comes from
        // initializeFileIfNecessary.
        mkdir(_dir);
        _clobFile = new BCPClobFile(clobFilePath);
      } catch (IOException e) {
        throw new RuntimeException("Failed to initialize the BCP CLOB file - " + clobFilePath, e);
      }
    }

  }

  private void writeStringValue(Bundle bundle,Object value) throws IOException {
    if (value == null) {
      write(BCPSupport.getInstance().getNullString());
    } else if (value instanceof TypeKey) {
      TypeKey tk = (TypeKey) value;
      write(getTypeKeyValue(tk));
    } else if (value instanceof Key) {
      Key id = (Key) value;
      write(getForeignKeyValue(bundle, id));
    } else if (value instanceof Date) {
      Date dateVal = (Date) value;
      // Converting to a Timestamp gives the JDBC escape format, for example 2002-10-30 00:00:15.1.
      Timestamp timestamp = new Timestamp(dateVal.getTime());

      // java translates to a string in the following format:2002-10-30 00:00:15.101510438
      write(timestamp.toString());
    } else if (value instanceof Boolean) {
      Boolean boolVal = (Boolean) value;
      // Booleans are written as 1 or 0.
      write(boolVal ? "1" : "0");
    } else if (value instanceof String) {
      if (BCPSupport.getInstance().needToEnclose((String) value)) {
        //value must be enclosed using the enclosure string; a double quote enclosure is escaped by doubling it
        String enc = BCPSupport.getInstance().getStringEnclosure();
        write(enc);
        if (enc.equals("\"")) {
          // When the enclosure is a double quote, embedded double quotes are doubled, so a"b
          // becomes "a""b". Any other enclosure leaves the content unchanged.
          value = ((String) value).replace("\"", "\"\"");
        }

        write((String) value);
        write(enc);
      } else {
        write((String) value);
      }
    } else { //treat everything else like a string if its not null.
      write(value.toString());
    }
  }


  /**
   * Builds the SELECT query for a table's rows
   *
   * @return The query for selecting this table
   */
  protected String buildQueryString(IBCPInfo bcpInfo) {
    StringBuilder sql = new StringBuilder(500);
    String tblAlias = "qroot";
    BCPColumn[] columns = getOrderedColumns();

    sql.append("SELECT ");
    
    // Specify in the query that we want to use the Index for the ID field
    if (InternalMethods.asIEntityTypeInternal(_entityType).isKeyable()) {
      // This optimizer hint asks the database to use the ID index on the aliased table. Databases
      // that do not support it see it as an ordinary comment.
      sql.append("/*+ INDEX(").append(tblAlias).append(" (ID)) */ ");  
    }
    // Loop through  and consume each column in order so the insert has the right order
    boolean first = true;
    for (BCPColumn column : columns) {
      if (!first) {
        sql.append(", ");
      } else {
        first = false;
      }
      sql.append(column.getColumnName());
    }

    sql.append(" FROM ").append(getTableName()).append(" ").append(tblAlias).append(" ");

    // Only add where clause restrictions to keyable entities
    if (InternalMethods.asIEntityTypeInternal(_entityType).isKeyable()) {
      // The row filter is appended only for keyable types, so other tables are read in full.
      bcpInfo.appendWhereClauseRestrictionToBCPTableQuery(sql, tblAlias, _entityType, isStaging(), isForUsersDataDirectory());
    }

    return sql.toString();
  }

  /**
   * Incremental updates the values for the total number of rows, maxId and minId for the table.
   */
  private void updateStats(ResultSet rs, String idColumnName) throws SQLException {
    // Both branches of the constructor may leave _idColumnName null, and then every readRow fails
    // here after the row has been written and counted as written.
    ArgCheck.nonNull(idColumnName, "idColumnName");
    _numRows++;

    long idVal = 0;
    if (KeyableBean.PUBLICID_DYNPROP.getColumnName().equals(idColumnName)) {
      String idStrVal = rs.getString(idColumnName);
      // lastIndexOf returns -1 when there is no colon, so idIndex is 0 in that case. The numeric
      // part is taken after the last colon, so "abc:123" gives 123.
      int idIndex = idStrVal.lastIndexOf(":") + 1;
      // No colon at all, or a trailing colon with nothing after it, counts as ID 0. Such rows
      // still count toward _numRows but do not move _maxId or _minId.
      if (idIndex == 0 || idIndex == idStrVal.length()) {
        // Unexpectedly invalid publicids
        idVal = 0;
      } else {
        // Non-numeric text after the last colon makes parseLong throw NumberFormatException, which
        // aborts the row after it has already been written to the file.
        idVal = Long.parseLong(idStrVal.substring(idIndex).trim());
      }
    } else { //assume its something like "ID"
      idVal = rs.getLong(idColumnName);
    }

    if (idVal > _maxId) {
      _maxId = idVal;
    }
    // _minId starts at 0, so 0 means no ID has been seen yet and the first row always sets it. A
    // row whose ID is 0 leaves it at 0, so the next row overwrites it again.
    if (idVal < _minId || _minId == 0) {
      _minId = idVal;
    }

  }

  /**
   * A simple wrapper class for storing either a null IPropertyInfo or a non-null IPropertyInfo in the cache.
   */
  private static class ColumnPropertyInfoWrapper {
    private IPropertyInfo _property;

    private ColumnPropertyInfoWrapper(IPropertyInfo property) {
      _property = property;
    }

    public IPropertyInfo getProperty() {
      return _property;
    }
  }
}
