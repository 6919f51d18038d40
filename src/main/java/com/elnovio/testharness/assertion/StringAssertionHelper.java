/*
 * String checks, where each of this class's own methods returns this for chaining, except
 * isEqualToAfterTrim. Most report through JUnit's Assert.fail directly, so their messages carry
 * the string value but not a description set with as().
 */
package com.elnovio.testharness.assertion;

import java.util.regex.Pattern;

import junit.framework.Assert;

public class StringAssertionHelper extends ObjectAssertionHelper<String, StringAssertionHelper> {
  public StringAssertionHelper(String value) {
    super(value);
  }

  /**
   * Overrides only to declare the StringAssertionHelper return type for chaining.
   */
  public StringAssertionHelper as(String description) {
    super.as(description);
    return this;
  }

  public StringAssertionHelper contains(String expected) {
    if (!_value.contains(expected)) {
      StringBuilder buffer = new StringBuilder("string expected to contain <");
      buffer.append(expected).append("> but was <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }
    return this;
  }

  public StringAssertionHelper contains(String expected, int numOccurrences) {

    // A null or empty needle returns before counting, so it passes whatever numOccurrences is; an
    // empty needle would otherwise never advance the search.
    if (expected == null || expected.length() == 0) { //null or empty string.
      return this;
    }

    int index = _value.indexOf(expected);
    int numFound = 0;

    // Each search resumes after the end of the previous match, so matches never overlap: "aaaa"
    // holds "aa" twice, not three times.
    while (index != -1) {
      numFound++;
      index = _value.indexOf(expected, index + expected.length());
    }

    if (numFound != numOccurrences) {
      StringBuilder buffer = new StringBuilder("string expected to contain ").append(numOccurrences).
          append(" occurrences of ").append("<");
      buffer.append(expected).append("> ").append(", but found ").append(numFound).append(" occurrences.  Value is ").append(_value);
      Assert.fail(buffer.toString());
    }

    return this;
  }

  public StringAssertionHelper doesntContain(String unexpected) {
    if (_value.contains(unexpected)) {
      StringBuilder buffer = new StringBuilder("string not expected to contain <");
      buffer.append(unexpected).append("> but was <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }
    return this;
  }

  public StringAssertionHelper containsIgnoreCase(String expected) {
    // Lower-cases both sides with the default locale before the containment test.
    if (!_value.toLowerCase().contains(expected.toLowerCase())) {
      StringBuilder buffer = new StringBuilder("string expected to contain (ignoring case)<");
      buffer.append(expected).append("> but was <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }
    return this;
  }

  public StringAssertionHelper doesntContainIgnoreCase(String unexpected) {
    if (_value.toLowerCase().contains(unexpected.toLowerCase())) {
      StringBuilder buffer = new StringBuilder("string not expected to contain <");
      buffer.append(unexpected).append("> but was <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }
    return this;
  }

  public StringAssertionHelper startsWith(String expected) {
    if (!_value.startsWith(expected)) {
      StringBuilder buffer = new StringBuilder("string expected to start with <");
      buffer.append(expected).append("> but was <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }
    return this;
  }

  public StringAssertionHelper endsWith(String expected) {
    if (!_value.endsWith(expected)) {
      StringBuilder buffer = new StringBuilder("string expected to end with <");
      buffer.append(expected).append("> but was <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }
    return this;
  }

  public StringAssertionHelper areDigits() {
    // notEmpty runs first so a null or empty string fails instead of passing the loop with no
    // iterations; Character.isDigit also accepts non-ASCII Unicode digits.
    notEmpty();
    for (int i = 0; i < _value.length(); i++) {
      if (!Character.isDigit(_value.charAt(i))) {
        Assert.fail("string expected to have digits only but was <" + _value + ">");
      }
    }
    return this;
  }

  public StringAssertionHelper notEmpty() {
    // Whitespace-only strings count as non-empty.
    if (_value == null || _value.length() == 0) {
      Assert.fail("string was not expected to be empty but was <" + _value + ">");
    }
    return this;
  }

  public void isEqualToAfterTrim(String expected) {
   // Only the actual value is trimmed, so " 7 " equals "7" but "7" does not equal an expected " 7
   // "; the message is the fixed word value.
   String valueToCompare = _value == null ? null : _value.trim();
    Assert.assertEquals("value", expected, valueToCompare);
  }

  public StringAssertionHelper regexMatch(String patternStr, int flag) {
    Pattern pattern;
    // A negative flag means compile with no flags; otherwise it is passed as Pattern flags such as
    // Pattern.CASE_INSENSITIVE.
    if(flag < 0) {
      pattern = Pattern.compile(patternStr);
    } else {
      pattern = Pattern.compile(patternStr, flag);
    }

    java.util.regex.Matcher matcher = pattern.matcher(_value);
    // find accepts a match anywhere in the string, so "\\d+" passes for "ab12"; anchor with ^ and
    // $ to require a full match.
    if (!matcher.find()) {
      StringBuilder buffer = new StringBuilder("string expected to regex match to <");
      buffer.append(patternStr).append("> but  was <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }

    return this;

  }

  public StringAssertionHelper regexMatch(String patternStr) {
    return regexMatch(patternStr, -1);
  }

}
