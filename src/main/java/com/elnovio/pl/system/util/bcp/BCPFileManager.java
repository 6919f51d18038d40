package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A collection of
 * {@link com.elnovio.pl.system.util.bcp.BCPFile} classes that
 * handles writing to a directory and files associated with each
 * <code>BCPFile</code>.
 */
public abstract class BCPFileManager  {
  public static final String  TIMESTAMP_TYPE = "timestamp";
  public static final String  VCHAR_TYPE = "vchar";
  public static final String  BLOB_TYPE = "blob";
  public static final String  CLOB_TYPE = "clob";
  public static final String  SPATIAL_POINT_TYPE = "spoint";
  public static final String  SPATIAL_POLYGON_TYPE = "spolygon";
  public static final String  FK_TYPE = "fk";
  public static final String  BRANCH_ROOT_TYPE = "branch";
  public static final String  BRANCH_REF_TYPE = "refbr";
  public static final String  PUBLICID_TYPE = "publicid";
  public static final String  ID_TYPE = "id";
  public static final String  FIXEDID_TYPE = "fixedid";
  public static final String  EFFDATED_FK_TYPE = "effdatedfk";

  /**
   * The directory where this <code>BCPFileManager</code> writes data
   * and output files.
   */
  private String _dir;

  /**
   * The naming prefix for files written out by this
   * <code>BCPFileManager</code>.
   */
  private String _prefix;

  /**
   * {@link com.elnovio.pl.system.util.bcp.BCPFile} objects
   * keyed by their table name
   */
  private Map<String,BCPFile> _bcpFileByTableName;

  private Date _start = null;

  private String _tableNameForRootPublicID;

  /**
   * Creates a new <code>BCPFileManager</code> using the specified directory as
   * the location for all data and outfput files managed by it.
   *
   * @param rootPublicID the root of the data set
   * @param dir     directory to write to
   * @param prefix  naming prefix for files written out by this
   *                <code>BCPFileManager</code>
   */
  protected BCPFileManager(String rootPublicID, String dir, String prefix) {

    _tableNameForRootPublicID = rootPublicID;

    _dir = dir;
    _prefix = prefix;

    // The map is concurrent because getBCPFile can be called from several threads while it is
    // being read.
    _bcpFileByTableName =
        new ConcurrentHashMap<String,BCPFile>();

    // The creation time comes from the system clock and later serves as the reference time for the
    // date reset script.
    _start = PLDependencies.getSystemClock().getDateTime();
  }

  /**
   * Add the specified bean date to the appropriate BCP file.
   *
   * @param type        bean data
   * @param bcpInfo     bean info for a bean that needs to be written to bcp file
   * @return the {@link com.elnovio.pl.system.util.bcp.BCPFile}
   * to which the bean data was added
   * @throws java.io.IOException on problems during writting
   * @throws java.sql.SQLException when problem occurs while resolving a logical id to an internal (key) id
   */
  public abstract BCPFile writeTypeToBCPFile(IEntityType type, IBCPInfo bcpInfo)
          throws IOException, SQLException;

  /**
   * Iterates through all the BCP Files and returns them in order,
   * such that a BCP Files that are referenced by others occur with an
   * index before files that reference them.
   *
   * @return the list of BCP files sorted safe order based on 
   * PL dependency graph
   */
  public abstract List<BCPFile> getSafelyOrderedBCPFiles();

  /**
   * Flush all data that has been written to the
   * {@link java.io.FileOutputStream} to the file.  Note that
   * JavaDoc for {@link java.io.FileOutputStream} extends to
   * this method in that data may still remain in the internal output
   * buffers, and  you should call the {@link #close} to explicitly
   * ensure that all data is written out.
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  public void flush() throws IOException {
    for (BCPFile bcpFile : _bcpFileByTableName.values()) {
      bcpFile.flush();
    }
  }

  /**
   * Closes the {@link java.io.FileOutputStream} for all
   * {@link com.elnovio.pl.system.util.bcp.BCPFile} objects and writes
   * the BCP help files.
   *
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  public void close(boolean staging) throws IOException {

    // Help files are written only when some file actually holds rows, but every file is closed
    // regardless.
    boolean atLeastOnePopulatedBCPFile = false;
    for (BCPFile bcpFile : _bcpFileByTableName.values()) {
      if (bcpFile.getNumRows() > 0) {
        atLeastOnePopulatedBCPFile = true;
      }
      bcpFile.close();
    }

    // The file list, stats and data description are appended in staging mode, while the SQL
    // scripts are always overwritten.
    if (atLeastOnePopulatedBCPFile) {
      writeFileList(staging);
      writeStats(staging);
      writeDataDescription(staging);
      writeUpdateStatisticsSQLScript();
      writeEnableConstraintsSQLScript();
      writeEnablePKConsScript();
      writeDropIndexesScript();
      writeCreateIndexesScript();
      writeDisableRefConsScript();
    }
  }

  /**
   * Returns the directory where this <code>BCPFileManager</code> writes data
   * and output files.
   *
   * @return the directory where this <code>BCPFileManager</code> writes data
   * and output files.
   */
  public String getDir() {
    return _dir;
  }

  /**
   * Returns the naming prefix for files written out by this
   * <code>BCPFileManager</code>.
   *
   * @return the naming prefix for files written out by this
   * <code>BCPFileManager</code>.
   */
  public String getPrefix() {
    return _prefix;
  }

  /**
   * Return the time that this BCPFileManager was created.
   */
  public Date getStart() {
    return _start;
  }


  /**
   * Return a list of file names for the files managed by this
   * writer
   *
   * @return a list of file names for the files managed by this
   * writer
   */
  public String getFileList() {

    StringBuilder files = new StringBuilder();

    // Files are listed in dependency order so that a loader reading the list top to bottom loads
    // referenced tables first.
    for (BCPFile bcpFile : getSafelyOrderedBCPFiles()) {
      if (bcpFile.getNumRows() == 0) {
        PLLoggerCategory.DATAGEN.warn("BCP file " + bcpFile.getBCPFilename() + " has 0 rows");
      }
      files.append(bcpFile.getTableName()).append(File.separator).append(bcpFile.getBCPFilename()).append("\n");
    }

    return files.toString();
  }

  /**
   * Return displayable stats on all the managed BCP Files.
   *
   * @return displayable stats on all the managed BCP Files
   */
  public String getStats(boolean staging) {

    List<BCPFile> bcpFiles = getSafelyOrderedBCPFiles();

    // Figure out how long each field is
    long maxId = 0;
    long minId = 0;
    long maxRows = 0;
    for (BCPFile bcpFile : bcpFiles) {
      if (bcpFile.getNumRows() == 0) {
        continue;
      }
      if (bcpFile.getNumRows() > maxRows) {
        maxRows = bcpFile.getNumRows();
      }
      if (bcpFile.getMaxId() > maxId) {
        maxId = bcpFile.getMaxId();
      }
      // A minId of zero means "not yet set", so the first populated file always seeds it; an
      // actual id of zero is treated the same way.
      if (bcpFile.getMinId() < minId || minId == 0) {
        minId = bcpFile.getMinId();
      }
    }
    // Fixed filename column width: the prefix plus 24 characters for the table part plus 4 for
    // ".txt", so longer table names push later columns out of line.
    int filenameLen = getPrefix().length() + 24 + 4; // + 4 for .txt
    int rowsLen = Long.toString(maxRows).length();
    // Rows and Id Range columns are never narrower than their header text, so the header stays
    // aligned above short values.
    rowsLen = rowsLen > 4 ? rowsLen : 4;
    int minIdLen = Long.toString(minId).length();
    int maxIdLen = Long.toString(maxId).length();
    // Id range prints as "min - max", so its width is both id widths plus 3 for " - "; for example
    // ids 1000 and 99999 give 4 + 5 + 3 = 12.
    int idRangeLen = minIdLen + maxIdLen + 3 ;
    idRangeLen = idRangeLen > 8 ? idRangeLen : 8; // 8 is the length of 'Id Range'

    int replicateOffsetLength = 18;
    // Write out each line
    StringBuilder statsLines = new StringBuilder();
    // Staging output is appended to an existing file, so the header and dashed rule are written
    // only on the first, non-staging pass.
    if (!staging) {
      statsLines.append(padRight("Filename", filenameLen+2, ' '));
      statsLines.append(padRight("Rows", rowsLen+2, ' '));
      statsLines.append(padLeft("Id Range", idRangeLen, ' '));
      statsLines.append(padLeft("Replication Offset", replicateOffsetLength + 2, ' '));
      statsLines.append("\n");
      statsLines.append(padRight("", filenameLen+2 + rowsLen+2 + idRangeLen + replicateOffsetLength + 2, '-'));
      statsLines.append("\n");
    }
    for (BCPFile bcpFile : bcpFiles) {
      if (bcpFile.getNumRows() == 0) {
        continue;
      }
      statsLines.append(padRight(bcpFile.getBCPFilename(), filenameLen, ' '));
      statsLines.append("  ");
      statsLines.append(padLeft(Long.toString(bcpFile.getNumRows()), rowsLen, ' '));
      statsLines.append("  ");
      statsLines.append(padLeft(Long.toString(bcpFile.getMinId()), minIdLen, ' '));
      statsLines.append(" - ");
      statsLines.append(padLeft(Long.toString(bcpFile.getMaxId()), maxIdLen, ' '));

      // append the difference between the next id and the starting id
      Key nextID = DatabaseDependencies.getKeyGenerator().getNextID(bcpFile.getEntityType());
      // units data and other data start from different id bases
      long startId=0;
      // Units data and other data count from different bases, so the offset is measured against
      // the base of this file's kind.
      if (bcpFile.isUnitsData()) {
        startId =  8000000000L;
      }
      else
      {
        startId =  7000000000L;
      }

      // The offset is how many ids have been handed out past the base; with a next id of
      // 7000001500 for non-units data it is 1500.
      long offset = nextID.getValue() - startId;
      String replicateOffsetOutput = Long.toString(offset);
      statsLines.append("  ");
      statsLines.append(padLeft(replicateOffsetOutput, replicateOffsetLength, ' '));
      statsLines.append("\n");
    }
    return statsLines.toString();
  }

  /**
   * Create a {@link com.elnovio.pl.system.util.bcp.BCPFile}.
   *
   * @param classData bean metadata
   * @param tableName name of table associated with
   * @param filename  name of file associated with the new
   * <code>BCPFile</code>.
   * @param dir       directory to write to
   *
   * @throws java.io.IOException on exception creating new
   * {@link com.elnovio.pl.system.util.bcp.BCPFile}
   */
  protected abstract BCPFile newBCPFile(
          IEntityType classData,
          String tableName,
          String filename,
          String dir) throws IOException;

  /**
   * Get all the contained BCPFile
   */
  protected List<BCPFile> getBCPFiles() {
    List<BCPFile> addFiles = new ArrayList<BCPFile>();
    for (BCPFile bcpFile : _bcpFileByTableName.values()) {
      addFiles.add(bcpFile);
    }
    return addFiles;
  }

  protected int getBCPFileCount() {
    return _bcpFileByTableName.values().size();
  }


  /**
   * Returns a Comparator that respects the 'PL-t' Semantic
   *
   * @return A predetermined BCPFile comparator based on PL dependencies
   * This comparator respects the PL dependency graph in terms of the order of tables that
   * these entity files correspond to
   */
  protected Comparator<BCPFile> getBCPFileSafeOrderComparator() {
    //optimization; get a listing of the tables, sorted in a predetermined
    //PL-safe order so we don't have to recompute this over and over for every comparison
    final List tablesInOrder = DatabaseDependencies.getTableMetadataFactory().getSafelyOrderedPersistentTables();

    // Tables missing from the ordered list get index -1 and therefore sort ahead of all known
    // tables.
    return new Comparator<BCPFile>() {
      public int compare(BCPFile f1, BCPFile f2) {
        TableMetadata t1 = TableMetadata.getTableMetadata(f1.getEntityType());
        TableMetadata t2 = TableMetadata.getTableMetadata(f2.getEntityType());

        int i1 = tablesInOrder.indexOf(t1);
        int i2 = tablesInOrder.indexOf(t2);

        if (i1 > i2) {
          return 1;
        }
        if (i2 > i1) {
          return -1;
        }

        //if the tables are the same, depend on the file names
        return f1.getBCPFilename().compareTo(f2.getBCPFilename());
      }
    };
  }


  /**
   * Returns the {@link BCPFile} for the
   * specified table, creating one if necessary.
   * @param beanType
   * @param tableName
   * @return the given {@link BCPFile}
   * @throws IOException
   */
  protected BCPFile getBCPFile(IEntityType beanType, String tableName) throws IOException {
    BCPFile bcpFile;

    // keys must be unique per root type, so to ensure a unique key,
    // we lock on the bean's root type
    synchronized (beanType.getRootType()) {
      bcpFile = _bcpFileByTableName.get(tableName);
      if (bcpFile == null) {
        bcpFile = newBCPFile(beanType,
                tableName,
                _prefix + tableName + ".txt",
                _dir);
        _bcpFileByTableName.put(tableName, bcpFile);
      }
    }
    return bcpFile;
  }


  /**
   * Remove the specified table name from the table name to BCP File map
   *
   * @param tableName the table name of the BCP File to remove
   */
  protected void removeBCPFileFromTableNameMap(String tableName) {

    _bcpFileByTableName.remove(tableName);
  }
  
  /**
   * Writes the file list to the file
   *
   * @throws java.io.IOException for IO errors
   */
  private void writeFileList(boolean staging)
          throws IOException {
    // Store the file list in a file 
    String fileList = getFileList();
    // mkdirs returns false when the directory already exists, so a false result is not treated as
    // an error.
    boolean madeDirs = (new File(_dir)).mkdirs();
    if (madeDirs) {
      PLLoggerCategory.DATAGEN.debug("BCPFileManager.writeFileList created directory: " + _dir);
    }
    String name = _dir + File.separator + getPrefix() + "files.txt";
    // The second argument turns on append mode, so staging runs add to the list instead of
    // replacing it.
    FileOutputStream fos = new FileOutputStream(name, staging);
    fos.write(StreamUtil.toBytes(fileList));
    fos.close();
  }

  /**
   * Writes the data description to a file
   *
   * @throws java.io.IOException for IO errors
   */
  private void writeDataDescription(boolean staging)
          throws IOException {

    List<BCPFile> bcpFiles = getSafelyOrderedBCPFiles();
    FileOutputStream fos = null;
    String name = _dir + File.separator + getPrefix() + "datadesc.txt";

    try {
      // Write out files and directories
      fos = new FileOutputStream(name, staging);

      // Checksum
      StringBuilder header = new StringBuilder();
      // The version and checksum header is written only on the non-staging pass, as staging output
      // is appended after it.
      if (!staging) {
        header.append(Version.getAppVersion());
        header.append('\n');
        header.append(PLDependencies.getMetadataChecksumCalculator().getChecksum().getApplicationMinorVersion());
        header.append('\n');
        header.append('\n');
        fos.write(StreamUtil.toBytes(header));
      }

      // Write out table information
      for (int i = 0; i < bcpFiles.size(); i++) {
        BCPFile bcpFile = bcpFiles.get(i);
        StringBuilder buf = new StringBuilder();

        buf.append(bcpFile.getTableName());
        buf.append("(\n");
        
        BCPColumn[] cols = bcpFile.getOrderedColumns();
        for (int j = 0; j < cols.length; j++) {
          BCPColumn col = cols[j];
          String colName = col.getColumnName();
          buf.append(colName);

          // Write field type info
          ILinkPropertyInfo linkPropertyInfo = bcpFile.getLinkPropertyInfo(colName);
          String branchRootEntity = bcpFile.getBranchRootEntity();

          // Branch, public id and id checks run before the link check, so these columns never get
          // the fk type even when they are links.
          if (bcpFile.isBranchRootId(colName)) {
            buf.append(" ").append(BRANCH_ROOT_TYPE).append(" ");

          } else if (bcpFile.isBranchLinkId(colName)) {
            buf.append(" ").append(BRANCH_REF_TYPE).append(" ").append(branchRootEntity);

          } else if (bcpFile.isPublicIdProp(colName)) {
            buf.append(" ").append(PUBLICID_TYPE).append(" ");

          } else if (bcpFile.isIdProp(colName)) {
            buf.append(" ").append(ID_TYPE).append(" ");

          } else if (linkPropertyInfo != null) {
            IEntityType linkEntityType = bcpFile.getLinkEntityType(linkPropertyInfo);
            String linkEntity = TableMetadata.getTableName(linkEntityType);
            // A fixed-id link is written without a target table; effdated and plain fk links name
            // the target table.
            if (bcpFile.isFixedID(colName)) {
              buf.append(" ").append(FIXEDID_TYPE).append(" ");
            } else if (bcpFile.isEffDatedFK(InternalMethods.asILinkPropInfoInternal(linkPropertyInfo))) {
              buf.append(" ").append(EFFDATED_FK_TYPE).append(" ").append(linkEntity);
            } else {
              buf.append(" ").append(FK_TYPE).append(" ").append(linkEntity);
            }

          } else if (bcpFile.isTimestamp(colName)) {
            buf.append(" ").append(TIMESTAMP_TYPE).append(" ");

          } else if (bcpFile.isBLOB(colName)) {
            buf.append(" ").append(BLOB_TYPE).append(" ").append(bcpFile.getLength(colName));

          } else if (bcpFile.isCLOB(colName)) {
            buf.append(" ").append(CLOB_TYPE).append(" ").append(bcpFile.getLength(colName));

          } else if (bcpFile.isRootPublicIdProp(colName)) {
            // A root public id column is described as a foreign key to the table given to the
            // constructor.
            buf.append(" ").append(FK_TYPE).append(" ").append(_tableNameForRootPublicID);
          } else if (bcpFile.hasLength(colName)) {
            buf.append(" ").append(VCHAR_TYPE).append(" ").append(bcpFile.getLength(colName));
          }
          else if (bcpFile.isSpatialPoint(colName)) {
            buf.append(" ").append(SPATIAL_POINT_TYPE);
          }
          else if (bcpFile.isSpatialPolygon(colName)) {
            buf.append(" ").append(SPATIAL_POLYGON_TYPE);
          }

          // Write delimiter
          if (j != cols.length-1) {
            buf.append(",");
          }
          buf.append('\n');
        }

        buf.append(")\n");
        buf.append('\n');
        fos.write(StreamUtil.toBytes(buf));
      }

    }
    finally {
      // The stream is flushed and closed even when writing fails; a stream that failed to open
      // stays null and is skipped.
      if (fos != null) {
        fos.flush();
        fos.close();
      }
    }

  }

  private void writeStats(boolean staging)
          throws IOException {

    String stats = getStats(staging);

    String name = _dir + File.separator + getPrefix() + "stats.txt";
    FileOutputStream fos = new FileOutputStream(name, staging);
    fos.write(StreamUtil.toBytes(stats));
    fos.close();
  }

  /**
   * Writes the .sql file that can update statistics that reflect the
   * data that has just been loaded.
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  private void writeUpdateStatisticsSQLScript()
          throws IOException {

    String sql = BCPSupport.getInstance().getUpdateStatisticsSQLScript();

    String name = getDir () + File.separator + getPrefix() + "update_statistics.sql";
    FileOutputStream fos = new FileOutputStream(name);

    fos.write (StreamUtil.toBytes(sql));
    fos.close();
  }

  /**
   * Writes parts of the .sql file that can enable (check) constraints
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  private void writeEnableConstraintsSQLScript()
          throws IOException {

    String sql = BCPSupport.getInstance().getEnableConstraintsSQLScript();

    String name = getDir () + File.separator + getPrefix() + "enable_constraints.sql";
    FileOutputStream fos = new FileOutputStream(name);

    fos.write (StreamUtil.toBytes(sql));
    fos.close();

    sql = BCPSupport.getInstance().getEnableConstraintsSQLScript2();

    name = getDir () + File.separator + getPrefix() + "enable_constraints2.sql";
    FileOutputStream fos2 = new FileOutputStream(name);

    fos2.write (StreamUtil.toBytes(sql));
    fos2.close();

  }

  private void writeDropIndexesScript()
          throws IOException {
    String sql = BCPSupport.getInstance().getDropIndexesSQLScript();

    String name = getDir () + File.separator + getPrefix() + "dr_indexes.sql";
    FileOutputStream fos = new FileOutputStream(name);

    fos.write (StreamUtil.toBytes(sql));
    fos.close();
  }

  private void writeCreateIndexesScript()
          throws IOException {
    String sql = BCPSupport.getInstance().getCreateIndexesSQLScript();

    String name = getDir () + File.separator + getPrefix() + "cr_indexes.sql";
    FileOutputStream fos = new FileOutputStream(name);

    fos.write (StreamUtil.toBytes(sql));
    fos.close();
  }

  /**
   * Writes the .sql file that can disable reference constraints
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  private void writeDisableRefConsScript()
          throws IOException {

    String sql = BCPSupport.getInstance().getDisableRefConstraintsSQLScript();

    String name = getDir() + File.separator + getPrefix() + "disable_refconstraints.sql";
    FileOutputStream fos = new FileOutputStream(name);

    fos.write (StreamUtil.toBytes(sql));
    fos.close();
  }

  /**
   * Writes the .sql file that can enable primary key constraints
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  private void writeEnablePKConsScript()
          throws IOException {

    String sql = BCPSupport.getInstance().getEnablePKConstraintsSQLScript();

    String name = getDir () + File.separator + getPrefix() + "enable_pk.sql";
    FileOutputStream fos = new FileOutputStream(name);

    fos.write (StreamUtil.toBytes(sql));
    fos.close();
  }


  /**
   * When str is already num characters or longer it is returned unchanged and never truncated; for
   * example ("42", 5, ' ') gives "   42".
   */
  private static String padLeft(String str, int num, char c) {
    StringBuilder buf = new StringBuilder();
    int pad=num-str.length();

    while (buf.length() < pad) {
      buf.append(c);
    }
    buf.append(str);

    return buf.toString();
  }

  private static String padRight(String str, int num, char c) {
    StringBuilder buf = new StringBuilder();
    int pad=num-str.length();

    while(buf.length() < pad) {
      buf.append(c);
    }

    return str+buf.toString();
  }
}
