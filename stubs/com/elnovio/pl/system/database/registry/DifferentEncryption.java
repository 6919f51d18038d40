// Stand-in for the platform's upgrade to another encryption: encrypted columns are decrypted with the old plugin
// and encrypted with the new one.
package com.elnovio.pl.system.database.registry;

import java.util.Map;
import java.util.Set;

public class DifferentEncryption implements IEncryptionUpgradeAlgorithm {
  private final String _oldId;
  private final Map<String, Set<String>> _encrypted;

  public DifferentEncryption(String oldId, Map<String, Set<String>> encryptedColumnNamesByTableName) {
    _oldId = oldId;
    _encrypted = encryptedColumnNamesByTableName;
  }

  public IColumnOperator getColumnOperator(String tableName, String columnName, boolean encryptedNow) {
    boolean was = EncryptionUpgrader.wasEncrypted(_encrypted, tableName, columnName);
    if (was) {
      return encryptedNow ? EncryptionUpgrader.reEncrypt(_oldId) : EncryptionUpgrader.decryptWith(_oldId);
    }
    return encryptedNow ? EncryptWithCurrentPluginColumnOperator.INSTANCE : null;
  }
}
