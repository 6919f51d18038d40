// Stand-in for the platform's plugin interface that encrypts the values of encrypted columns.
package gw.plugin.util;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

public interface IEncryption extends InternalPlugin {
  String encrypt(String plainVal);

  String decrypt(String cipherVal);

  int getEncryptedLength(int decryptedLength);

  String getEncryptionIdentifier();
}
