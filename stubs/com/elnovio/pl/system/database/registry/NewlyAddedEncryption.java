// Stand-in for the platform's upgrade from no encryption: the encrypted columns get encrypted.
package com.elnovio.pl.system.database.registry;

import java.util.Map;
import java.util.Set;

public class NewlyAddedEncryption implements IEncryptionUpgradeAlgorithm {
  public NewlyAddedEncryption(Map<String, Set<String>> encryptedColumnNamesByTableName) {
  }

  public IColumnOperator getColumnOperator(String tableName, String columnName, boolean encryptedNow) {
    return encryptedNow ? EncryptWithCurrentPluginColumnOperator.INSTANCE : null;
  }
}
