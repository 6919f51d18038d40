// Stand-in for the platform's upgrade with the same encryption: only columns whose encryption changed change.
package com.elnovio.pl.system.database.registry;

import java.util.Map;
import java.util.Set;

public class SameEncryption implements IEncryptionUpgradeAlgorithm {
  private final String _id;
  private final Map<String, Set<String>> _encrypted;

  public SameEncryption(String id, Map<String, Set<String>> encryptedColumnNamesByTableName) {
    _id = id;
    _encrypted = encryptedColumnNamesByTableName;
  }

  public IColumnOperator getColumnOperator(String tableName, String columnName, boolean encryptedNow) {
    boolean was = EncryptionUpgrader.wasEncrypted(_encrypted, tableName, columnName);
    if (was == encryptedNow) {
      return null;
    }
    return encryptedNow ? EncryptWithCurrentPluginColumnOperator.INSTANCE : EncryptionUpgrader.decryptWith(_id);
  }
}
