/*
 * Implements IEncryption by repeating the value: "ab" encrypts to "abab", decrypting keeps the
 * first half, and null stays null.
 */
package com.elnovio.testharness.upgrade;

import gw.plugin.util.IEncryption;

public class EncryptionForUpgrade implements IEncryption {
  @Override
  public String encrypt(String value) {
    return value != null ? value + value : null;
  }

  @Override
  public String decrypt(String value) {
    return value != null ? value.substring(0, value.length() / 2) : null;
  }

  @Override
  public int getEncryptedLength(int maxDecryptedLength) {
    // Doubled to match the repeated string that encrypt produces.
    return maxDecryptedLength * 2;
  }

  @Override
  public String getEncryptionIdentifier() {
    return "upgrade-test";
  }
}
