package com.elnovio.pl.system.util.bcp;

import gw.entity.IEntityType;

import java.io.IOException;

class BCPMainTableFile extends BCPFile {
  
  /**
   * Creates a <code>BCPFile</code> which will create output for the table
   * associated with the bean metadata.
   *
   * @param classData bean metadata
   * @param tableName name of table associated with
   * @param filename  name of file associated with the new
   * <code>BCPFile</code>.
   * @param dir       directory to write to
   *
   * @throws java.io.IOException on error creating new
   * {@link java.io.FileOutputStream}.
   */
  public BCPMainTableFile(
        IEntityType classData,
        String tableName,
        String filename,
        String dir)
        throws IOException {
    super(classData, tableName, filename, dir);
  }

  /**
   * Returns true if this BCPFile represents a 'staging' entity
   * that is used for loading operations.
   *
   * @return whether the receiving entity is a staging entity or not.
   */
  @Override
  public boolean isStaging() {
    return false;
  }
}
