package gw.api.databuilder;

import com.google.common.base.Preconditions;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates strings following a pattern.  Each occurrence of the replacement character in the pattern
 * is replaced by one decimal digit of the number, the rightmost occurrence taking the least significant
 * digit.  For example:
 * <ul>
 *   <li>new PatternedStringGenerator("#####", '#').format(123) = "00123"</li>
 * </ul>
 */
public class PatternedStringGenerator implements ValueGenerator<String> {
  private final AtomicInteger _key = new AtomicInteger();
  private final String _pattern;
  private final char _replacementChar;

  /**
   * The pattern must contain the replacement character at least once, or no number could be
   * written into it.
   */
  public PatternedStringGenerator(String pattern, char replacementChar) {
    if (pattern.indexOf(replacementChar) < 0) {
      throw new IllegalArgumentException("Pattern '" + pattern + "' does not contain '" + replacementChar + "'");
    }
    _pattern = pattern;
    _replacementChar = replacementChar;
  }

  public PatternedStringGenerator(String pattern) {
    this(pattern, '.');
  }

  @Override
  public String create(BuilderContext context) {
    // Each call takes the next counter value, starting at 0; the counter is atomic, so concurrent
    // callers never get the same number.
    return format(_key.getAndIncrement());
  }

  public String format(int n) {
    // Negative numbers are refused because their digits would not map to characters 0 to 9.
    Preconditions.checkArgument(n >= 0, "N must not be negative. Got %s", n);

    StringBuilder buffer = new StringBuilder(_pattern);
    int value = n;
    // Walks right to left so the rightmost slot takes the least significant digit, for example
    // "A-##" with 7 gives "A-07".
    for (int pos = buffer.length() - 1; pos >= 0; pos--) {
      if (buffer.charAt(pos) == _replacementChar) {
        char digit = (char) ('0' + (value % 10));
        value /= 10;
        buffer.setCharAt(pos, digit);
      }
    }
    // Any digits left over mean the number is too wide, for example 123 into "##" would leave 1.
    if (value > 0) {
      throw new IllegalStateException("Overflowed pattern '" + _pattern + "', could not generate with value " + n);
    }

    return buffer.toString();
  }

  @Override
  public IType getValueType() {
    return JavaTypes.STRING();
  }

}
