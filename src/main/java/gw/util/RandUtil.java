package gw.util;

import com.elnovio.pl.system.random.GWRandom;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.pl.system.random.RandomStringGenerator;
import com.elnovio.testharness.datagen.MultibyteConfig;

import gw.internal.gosu.ir.transform.expression.IntervalExpressionTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * Utility methods for generating random data. Uses Elnovio's GWRandom/GlobalRandomSource object.
 */
public class RandUtil implements IGosuClassObject {

  static GWRandom rand;

  static {
    // Bootstrap.init() runs before the first use of GW_RANDOM so every static helper below sees an
    // initialised rand.
    Bootstrap.init();
    rand = GlobalRandomSource.GW_RANDOM;
  }

  /**
   * Returns a string of randomly selected digits 0-9 of length [size]
   */
  public static String randDigits(int size) {
    String characters = "0123456789";
    return RandUtil.randString(characters, size);
  }

  /**
   * Returns a string of randomly selected letters A-Z and a-z of length [size]
   */
  public static String randLetters(int size) {
    String characters = "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    return RandUtil.randString(characters, size);
  }

  /**
   * Returns a string of randomly selected letters a-z of length [size]
   */
  public static String randLettersLower(int size) {
    String characters = "abcdefghijklmnopqrstuvwxyz";
    return RandUtil.randString(characters, size);
  }

  /**
   * Returns a string of randomly selected letters A-Z of length [size]
   */
  public static String randLettersUpper(int size) {
    String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    return RandUtil.randString(characters, size);
  }

  /**
   * Returns a string of randomly selected alphanumeric characters (lowercase, uppercase, numeric) of length [size].
   */
  public static String randAlphanumericCharacters(int size) {
    String characters = "0123456789" + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    return RandUtil.randString(characters, size);
  }

  /**
   * Returns a string generated as follows: replace '#' with a random number (0-9); replace '^' with a random letter (A-Z).
   * For any other character, leave it as is.
   */
  public static String randMasked(String mask) {
    StringBuffer result = new StringBuffer();
    // Iterates i from 0 inclusive to mask.length() exclusive, one step at a time, so an empty mask
    // returns an empty string.
    for (int i : IntervalExpressionTransformer._makeIntegerInterval(0, mask.length(), 1, true, false)) {
      char c = mask.charAt(i);
      if (c == '#') {
        result.append(randDigits(1));
      } else if (c == '^') {
        result.append(randLettersUpper(1));
      } else {
        result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * Returns a string of length [size], using Japanese characters when multi-byte is enabled, otherwise letters.
   * Unlike {@link #randMultiByteAwareString(int)}, avoids numeric characters.
   */
  public static String randNoNumericMultiByteAwareString(int size) {
    String s;
    if (MultibyteConfig.isMultibyte()) {
      // Draws from the shared generator's STRING source. This branch is taken only when multibyte
      // mode is on; otherwise plain letters are used.
      s = (rand == null ? (RandomStringGenerator)null : rand.STRING).nextNoNumericJapaneseStringOfLength(size);
    } else {
      s = RandUtil.randLetters(size);
    }

    return s;
  }

  /**
   * Returns a string of length [size], using Japanese characters when multi-byte is enabled, otherwise alphanumeric
   */
  public static String randMultiByteAwareString(int size) {
    String s;
    if (MultibyteConfig.isMultibyte()) {
      // Same source as the no-numeric variant, but the Japanese string may include numeric
      // characters.
      s = (rand == null ? (RandomStringGenerator)null : rand.STRING).nextJapaneseStringOfLength(size);
    } else {
      s = RandUtil.randAlphanumericCharacters(size);
    }

    return s;
  }

  /**
   * Returns a string of length [size], using characters from [chars]
   */
  public static String randString(String chars, int size) {
    // pull a random character from the given list of characters and add it to [result] until we
    // have [size] characters.
    int numChars = chars.length();
    StringBuffer result = new StringBuffer();
    // The loop runs zero times when size is zero or negative, giving an empty string. With an
    // empty chars, nextInt(0) is reached for any positive size.
    while ((result.length()) < size) {
      int i = rand.nextInt(numChars);
      result.append(chars.charAt(i));
    }
    return result.toString();
  }

  /**
   * Returns a random int
   */
  public static int randInt() {
    return rand.nextInt();
  }

  /**
   * Returns a random int in between 0 and n
   */
  public static int randInt(int n) {
    return rand.nextInt(n);
  }

  /**
   * Returns a random int in between lowEnd and highEnd
   */
  public static int randIntInRange(int lowEndInclusive, int highEndExclusive) {
    // Rejects empty and reversed ranges before nextInt, so randIntInRange(5, 5) fails with a
    // readable message. The subtraction can overflow for very wide ranges such as
    // (Integer.MIN_VALUE, Integer.MAX_VALUE), where it goes negative and is rejected too.
    if (highEndExclusive - lowEndInclusive < 1) {
      throw new IllegalArgumentException("Invalid range: lowEnd=" + lowEndInclusive + ", highEnd=" + highEndExclusive);
    }

    int randomInt = rand.nextInt(highEndExclusive - lowEndInclusive);
    return lowEndInclusive + randomInt;
  }

  /**
   * Returns the randomly selected object from the array
   */
  public static Object randOption(Object[] options) {
    if (options == null) {
      return null;
    }
    // Math.floorMod keeps the index in [0, length) even when randInt() is negative; for example
    // floorMod(-7, 3) is 2 where -7 % 3 would be -1. An empty array still throws here.
    return options[Math.floorMod(randInt(), options.length)];
  }

  /**
   * Returns either true or false
   */
  public static boolean randBoolean() {
    return randBoolean(0.5);
  }

  /**
   * Returns true if a random number between 0 and 1 is < p. Will be false 1-p times.
   * Example:
   *  randBoolean(0) : ALWAYS false
   *  randBoolean(1) : ALWAYS true
   *  randBoolean(0.5) : TRUE half the time, FALSE half the time (e.g. coin flip)
   */
  public static boolean randBoolean(double p) {
    // Strict less-than makes p = 0 always false and p = 1 always true, since nextDouble returns
    // values in [0, 1).
    return rand.nextDouble() < p;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
