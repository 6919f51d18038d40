/*
 * Hands out increasing numbers from one shared counter, as plain integers, as a random six-letter
 * prefix followed by the number, or as a prefix, a dash and the number's last six digits. All
 * callers share one instance, so each next call advances the same counter, and get(int) can raise
 * the counter but never lowers it.
 */
package gw.api.databuilder;

import gw.api.util.StringUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A number generator with the following characteristic: it will increment by 1 with each call
 * to the next() methods.
 */
public class UniqueKeyGenerator {
  private final static UniqueKeyGenerator INSTANCE = new UniqueKeyGenerator();
  private static String NUMBER_FORMAT = "000000";
  private static String PREFIX_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static int PREFIX_LENGTH = 6;
  private static final Random RANDOM = new Random(); // just used to generate the random letter prefix on keys and IDs
  /**
   * Starts at 1 and is incremented before use, so the first value handed out is 2.
   */
  private AtomicInteger key = new AtomicInteger(1);

  public static UniqueKeyGenerator get() {
    return INSTANCE;
  }

  public static UniqueKeyGenerator get(int minimumValue) {
    if (INSTANCE.key.get() < minimumValue) {
      INSTANCE.key.getAndSet(minimumValue);
    }
    return get();
  }

  private UniqueKeyGenerator() {
  }

  public synchronized String nextKey() {
    return getRandomPrefix() + key.incrementAndGet();
  }

  public synchronized Integer nextInteger() {
    return key.incrementAndGet();
  }

  public synchronized String nextID() {
    double value = key.incrementAndGet();
    String nonTruncatedCode = StringUtil.formatNumber(value, NUMBER_FORMAT);

    // If the helper returns null, MessageFormat applies the same zero-padded pattern.
    if (nonTruncatedCode == null) {
      MessageFormat format = 
        new MessageFormat("{0,number," + NUMBER_FORMAT + "}", Locale.getDefault());
      
      nonTruncatedCode = format.format(new Object[] {Double.valueOf(value)});
    }
    
    // Keeps the last six characters, so 42 gives "000042" and 1234567 gives "234567".
    String formattedNumber =
      nonTruncatedCode.substring(
        nonTruncatedCode.length() - NUMBER_FORMAT.length()
      );

    return new StringBuffer(getRandomPrefix()).append("-").append(formattedNumber).toString();
  }

  /**
   * Letters are drawn independently and can repeat across calls, so the counter, not the prefix,
   * keeps keys distinct.
   */
  private static String getRandomPrefix() {
    StringBuilder prefix = new StringBuilder();
    for (int i = 0; i < PREFIX_LENGTH; i ++) {
      prefix.append(PREFIX_CHARS.charAt(RANDOM.nextInt(PREFIX_CHARS.length())));
    }
    return prefix.toString();
  }
}
