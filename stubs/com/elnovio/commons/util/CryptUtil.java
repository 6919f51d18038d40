// Working replacement of the platform's password hashing: a password's hash is the Base64 of its SHA-256 digest.
package com.elnovio.commons.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class CryptUtil {
  private static final CryptUtil SHARED = new CryptUtil();

  public static CryptUtil getSharedInstance() {
    return SHARED;
  }

  public String hashPasswordString(String password) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(digest);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
