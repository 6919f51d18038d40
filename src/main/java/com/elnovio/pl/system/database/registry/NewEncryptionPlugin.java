/*
 * Test cipher that wraps a value in "new-new-" and "-new-new", so "value" becomes
 * "new-new-value-new-new" and back. The static encryptImpl and decryptImpl let tests build and
 * check this format without an instance, and getEncryptionIdentifier returns "new".
 */
package com.elnovio.pl.system.database.registry;

import gw.plugin.util.IEncryption;

public class NewEncryptionPlugin implements IEncryption {

  private static final String ENC_PREFIX = EncryptionUpgraderTest.NEW_ENCRYPTION_ID + "-" + EncryptionUpgraderTest.NEW_ENCRYPTION_ID + "-";
  private static final String ENC_SUFFIX = "-" + EncryptionUpgraderTest.NEW_ENCRYPTION_ID + "-" + EncryptionUpgraderTest.NEW_ENCRYPTION_ID;

  public String encrypt(String plainVal) {
    return encryptImpl(plainVal);
  }

  static String encryptImpl(String plainVal) {
    // With assertions enabled, this rejects input that already carries either marker, so double
    // encryption shows up as a failure.
    assert plainVal == null || (!plainVal.startsWith(ENC_PREFIX) && !plainVal.endsWith(ENC_SUFFIX)) : plainVal;
    return ENC_PREFIX + plainVal + ENC_SUFFIX;
  }

  public String decrypt(String cipherVal) {
    return decryptImpl(cipherVal);
  }

  static String decryptImpl(String cipherVal) {
    assert cipherVal == null || (cipherVal.startsWith(ENC_PREFIX) && cipherVal.endsWith(ENC_SUFFIX)) : cipherVal;
    return cipherVal.substring(ENC_PREFIX.length(), cipherVal.length() - ENC_SUFFIX.length());
  }

  public int getEncryptedLength(int decryptedLength) {
    // Each marker is 8 characters, so a length of 5 becomes 21.
    return decryptedLength + ENC_PREFIX.length() + ENC_SUFFIX.length();
  }

  public String getEncryptionIdentifier() {
    return EncryptionUpgraderTest.NEW_ENCRYPTION_ID;
  }
}
