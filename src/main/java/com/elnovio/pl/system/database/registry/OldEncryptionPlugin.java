/*
 * Test cipher that writes "old-" + value + "-old", so "value" becomes "old-value-old". A static
 * OVERRIDE, shared by all instances, redirects instance encrypt and decrypt to another IEncryption
 * while it is set. The static encryptImpl and decryptImpl ignore it, and callers must reset it to
 * null.
 */
package com.elnovio.pl.system.database.registry;

import gw.plugin.util.IEncryption;

public class OldEncryptionPlugin implements IEncryption {

  /**
   * Null means this class's own format is used; it is set through override().
   */
  private static IEncryption OVERRIDE;

  private static final String ENC_PREFIX = EncryptionUpgraderTest.OLD_ENCRYPTION_ID + "-";
  private static final String ENC_SUFFIX = "-" + EncryptionUpgraderTest.OLD_ENCRYPTION_ID;

  public String encrypt(String plainVal) {
    if (OVERRIDE == null) {
      return encryptImpl(plainVal);
    }
    return OVERRIDE.encrypt(plainVal);
  }

  static String encryptImpl(String plainVal) {
    assert plainVal == null || (!plainVal.startsWith(ENC_PREFIX) && !plainVal.endsWith(ENC_SUFFIX)) : plainVal;
    return ENC_PREFIX + plainVal + ENC_SUFFIX;
  }

  public String decrypt(String cipherVal) {
    if (OVERRIDE == null) {
      return decryptImpl(cipherVal);
    }
    return OVERRIDE.decrypt(cipherVal);
  }

  static String decryptImpl(String cipherVal) {
    assert cipherVal == null || (cipherVal.startsWith(ENC_PREFIX) && cipherVal.endsWith(ENC_SUFFIX)) : cipherVal;
    return cipherVal.substring(ENC_PREFIX.length(), cipherVal.length() - ENC_SUFFIX.length());
  }

  public int getEncryptedLength(int decryptedLength) {
    // Each marker adds 4 characters, so a length of 5 becomes 13.
    return decryptedLength + ENC_PREFIX.length() + ENC_SUFFIX.length();
  }

  public String getEncryptionIdentifier() {
    return EncryptionUpgraderTest.OLD_ENCRYPTION_ID;
  }

  public static void override(IEncryption override) {
    OVERRIDE = override;
  }

}
