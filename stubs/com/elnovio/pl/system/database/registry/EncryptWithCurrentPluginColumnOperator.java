// Stand-in for the platform's operator that encrypts a value with the current encryption plugin.
package com.elnovio.pl.system.database.registry;

public class EncryptWithCurrentPluginColumnOperator implements IColumnOperator {
  public static final EncryptWithCurrentPluginColumnOperator INSTANCE = new EncryptWithCurrentPluginColumnOperator();

  public String operate(String value) {
    return EncryptionUpgrader.getCurrentPlugin().encrypt(value);
  }
}
