// Stand-in for the platform's upgrade to no encryption: the formerly encrypted columns get decrypted.
package com.elnovio.pl.system.database.registry;

import java.util.Map;
import java.util.Set;

public class NewlyRemovedEncryption implements IEncryptionUpgradeAlgorithm {
  private final String _oldId;
  private final Map<String, Set<String>> _encrypted;

  public NewlyRemovedEncryption(String oldId, Map<String, Set<String>> encryptedColumnNamesByTableName) {
    _oldId = oldId;
    _encrypted = encryptedColumnNamesByTableName;
  }

  public IColumnOperator getColumnOperator(String tableName, String columnName, boolean encryptedNow) {
    return EncryptionUpgrader.wasEncrypted(_encrypted, tableName, columnName) ? EncryptionUpgrader.decryptWith(_oldId) : null;
  }
}
