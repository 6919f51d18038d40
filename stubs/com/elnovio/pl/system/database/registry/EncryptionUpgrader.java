// Stand-in for the platform's encryption upgrader: picks the algorithm from the old and new encryption ids ("null"
// for none); the plugins are the configured IEncryption plugin (current) and the plugin named by the old id.
package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.util.IEncryption;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class EncryptionUpgrader {
  static final String NO_ENCRYPTION = "null";

  public static IEncryptionUpgradeAlgorithm determineAlgorithm(String oldId, String newId, Map<String, Set<String>> encryptedColumnNamesByTableName) {
    boolean hadEncryption = !NO_ENCRYPTION.equals(oldId);
    boolean hasEncryption = !NO_ENCRYPTION.equals(newId);
    if (!hadEncryption && !hasEncryption) {
      throw new AssertionError("No encryption before or after the upgrade");
    }
    if (!hadEncryption) {
      return new NewlyAddedEncryption(encryptedColumnNamesByTableName);
    }
    if (!hasEncryption) {
      return new NewlyRemovedEncryption(oldId, encryptedColumnNamesByTableName);
    }
    return oldId.equals(newId) ? new SameEncryption(oldId, encryptedColumnNamesByTableName)
        : new DifferentEncryption(oldId, encryptedColumnNamesByTableName);
  }

  static IEncryption getCurrentPlugin() {
    return PLDependencies.getPluginConfig().getPlugin(IEncryption.class);
  }

  static IEncryption getPlugin(String encryptionId) {
    return (IEncryption) PLDependencies.getPluginConfig().getPlugin(encryptionId);
  }

  static boolean wasEncrypted(Map<String, Set<String>> encrypted, String tableName, String columnName) {
    return encrypted.getOrDefault(tableName, Collections.<String>emptySet()).contains(columnName);
  }

  static IColumnOperator decryptWith(final String encryptionId) {
    return value -> getPlugin(encryptionId).decrypt(value);
  }

  static IColumnOperator reEncrypt(final String encryptionId) {
    return value -> EncryptWithCurrentPluginColumnOperator.INSTANCE.operate(getPlugin(encryptionId).decrypt(value));
  }
}
