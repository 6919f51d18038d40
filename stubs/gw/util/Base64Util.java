// Stand-in for the platform's Base64 helper.
package gw.util;

import java.util.Base64;

public final class Base64Util {
  private Base64Util() {
  }

  public static String encode(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  public static byte[] decode(String text) {
    return Base64.getDecoder().decode(text);
  }
}
