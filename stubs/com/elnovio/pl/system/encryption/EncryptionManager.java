// Stand-in for the platform's manager of the column encryption plugin.
package com.elnovio.pl.system.encryption;

public interface EncryptionManager {
  Encryption getCurrentEncryption();

  boolean isEncryptionSupported();

  /** An encryption plugin. */
  interface Encryption {
    int getEncryptedLength(int length);
  }
}
