package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sf.cotta.TFileFactory;

/**
 * A collection of
 * {@link BCPFile} classes that
 * handles writing to a directory(s) and files associated with each
 * {@link BCPFile}.
 */
public class BCPMainTableFileManager extends BCPFileManager {

  /**
   * Creates a new <code>BCPFileManager</code> using the specified directory as
   * the location for all data and outfput files managed by it.
   *
   * @param tableNameForRootPublicID the table name of the root public id
   * @param dir     directory to write to
   * @param prefix  naming prefix for files written out by this
   *                <code>BCPFileManager</code>
   */
  public BCPMainTableFileManager(String tableNameForRootPublicID, String dir, String prefix) {
    super(tableNameForRootPublicID, dir, prefix);
  }

  /**
   * Add the specified bean date to the appropriate BCP file.
   *
   * @param type        bean data
   * @param bcpInfo      bean info for something to be be written to bcp file
   * @return the {@link com.elnovio.pl.system.util.bcp.BCPFile}
   * to which the bean data was added
   * @throws java.io.IOException on problems during writting
   * @throws java.sql.SQLException when problem occurs while resolving a logical id to an internal (key) id
   */
  @Override
  public BCPFile writeTypeToBCPFile(
          IEntityType type, IBCPInfo bcpInfo)
          throws IOException, SQLException {
    //note that we use the table name as the key identifier rather the bean name
    //because, if the same table is inherited by two beans, we need to be sure
    //that we use that single underlying table for both bean types encountered
    String tableName = TableMetadata.getTableName(type);
    BCPFile bcpFile = getBCPFile(type, tableName);
    bcpFile.writeToBCPFile(bcpInfo);
    // A file that is still empty after this write is dropped from the map so that close ignores
    // it, although the file object is still returned.
    if (0L==bcpFile.getNumRows()) {
      //don't keep around bcp files with no rows
      removeBCPFileFromTableNameMap(tableName);
    }
    return bcpFile;
  }

  /**
   * Iterates through all the BCP Files and returns them in order,
   * such that a BCP Files that are referenced by others occur with an
   * index before files that reference them.
   *
   * @return the list of BCP files sorted in PL safe order based on
   *  the dependency graph
   */
  @Override
  public List<BCPFile> getSafelyOrderedBCPFiles() {
    List<BCPFile> allList = new ArrayList<BCPFile>();

    List<BCPFile> bcpFiles = getBCPFiles();
    // The comparator reads the safe table order once, so a single sort does not fetch it again for
    // every comparison.
    Collections.sort(bcpFiles, getBCPFileSafeOrderComparator());
    for (BCPFile bcpFile : bcpFiles) {
      allList.add(bcpFile);
    }

    return allList;
  }

  /**
   * Closes the {@link java.io.FileOutputStream} for all
   * {@link BCPFile} objects and writes
   * the BCP help files.
   *
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  @Override
  public void close(boolean staging) throws IOException {

    super.close(staging);
    // The date reset template is written on every close, even when no file had rows, but only if
    // the directory exists.
    writeDateResetTemplateSQLScript(getStart());
    
    // Only write the set max keys sql file if there are BCP files or it does not exist yet
    if (getBCPFileCount() > 0 || !TFileFactory.file(new File(getSetMaxKeySQLScriptFileName())).exists()) {
      writeSetMaxKeySQLScript();
    }
  }
  
  @Override
  protected BCPFile newBCPFile(
          IEntityType classData,
          String tableName,
          String filename,
          String dir) throws IOException {
    return new BCPMainTableFile(classData, tableName, filename, dir);
  }
  
  /**
   * Writes the .sql template file that can be used to reset reflect the
   * data that has just been loaded.
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  private void writeDateResetTemplateSQLScript(Date now)
          throws IOException {
    // Data gen - let's not write out things unless the dir exists
    if (!(new File(getDir())).exists())
      return;
    String sql = BCPSupport.getInstance().getDateResetTemplateSQLScript(this, now);

    String name = getDir () + File.separator + getPrefix() + "reset_dates_template.sql";
    FileOutputStream fos = new FileOutputStream(name);
    fos.write (StreamUtil.toBytes(sql));
    fos.close();
  }

  /**
   * Writes the .sql file that can be used to set the maxKeys table
   * appropriately after loading the BCP data. 
   *
   * @throws java.io.IOException if an I/O error occurs.
   */
  private void writeSetMaxKeySQLScript()
          throws IOException {
    // Data gen - let's not write out things unless the dir exists
    if (!(new File(getDir())).exists())
      return;
    String sql = BCPSupport.getInstance().getSetMaxKeySQLScript(this);

    String name = getSetMaxKeySQLScriptFileName();
    FileOutputStream fos = new FileOutputStream(name);
    fos.write (StreamUtil.toBytes(sql));
    fos.close();
  }

  private String getSetMaxKeySQLScriptFileName() {
    return getDir () + File.separator + getPrefix() + "set_maxkeys.sql";
  }
}
