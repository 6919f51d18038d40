// Stand-in for the platform's way of upgrading encrypted columns when the encryption plugin changes.
package com.elnovio.pl.system.database.registry;

public interface IEncryptionUpgradeAlgorithm {
  /** The operation on the column's values, or null when they stay as they are. */
  IColumnOperator getColumnOperator(String tableName, String columnName, boolean encryptedNow);
}
