package com.elnovio.testharness;

/**
 * Names of the shared config roots used for backup creation.
 */
public class BackupCreationSharedConfigRoots {

  /**
   * Shared config root used when creating SQL Server backups.
   */
  public static final String SQL_SERVER = "backup_sqlserver";
  public static final String ORACLE = "backup_oracle";

}
