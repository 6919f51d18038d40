/*
 * Tests how ParamValue.fromString checks a StringParameterKey value against optional minimum and
 * maximum lengths, including the exact IllegalArgumentException message for each limit.
 */
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;
import gw.api.system.StringParameterKey;
import gw.api.system.server.Runlevel;
import gw.testharness.RunLevel;
import gw.testharness.TestBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;

@RunLevel(Runlevel.SHUTDOWN)
public class StringParameterTest extends TestBase {
  public static final String PARAM_NAME = "test";
  private Map<String, ParameterKey> allKeys = new HashMap<String, ParameterKey>();

  @SuppressWarnings("UnnecessaryLocalVariable")
  public void testUnspecifiedMinAndMaxLengthes() {
    StringParameterKey key = new StringParameterKey(allKeys, PARAM_NAME, false);

    // With no limits set, both the empty string and an 8096-character random string come back
    // unchanged.
    assertThat(ParamValue.fromString("", key).getValue()).isEqualTo("");

    String longString = RandomStringUtils.randomAlphabetic(8096);
    assertThat(ParamValue.fromString(longString, key).getValue()).isEqualTo(longString);
  }

  public void testMaxLengthValidation() {
    int maxLength = 3;
    StringParameterKey key = new StringParameterKey(allKeys, PARAM_NAME, false)
        .withMaxLength(maxLength);
    assertThat(ParamValue.fromString("", key).getValue()).isEqualTo("");

    // The maximum is inclusive: with maxLength 3, "123" is accepted and only the four-character
    // "1234" fails.
    assertThat(ParamValue.fromString("123", key).getValue()).isEqualTo("123");

    String value = "1234";
    try {
      ParamValue.fromString(value, key);
      fail("IllegalArgumentException is expected.");
    }
    catch (IllegalArgumentException e) {
      assertThat(e.getMessage()).isEqualTo("Value " + value + " is longer than the maximum length of " + maxLength + " for the parameter " + PARAM_NAME);
    }
  }

  public void testMinLengthValidation() {
    int minLength = 3;
    StringParameterKey key = new StringParameterKey(allKeys, PARAM_NAME, false)
        .withMinLength(minLength);
    assertThat(ParamValue.fromString("123", key).getValue()).isEqualTo("123");

    // "12" has length 2, below minLength 3, so it is rejected; the message quotes both the value
    // and the limit.
    String value = "12";
    try {
      ParamValue.fromString(value, key);
      fail("IllegalArgumentException is expected.");
    }
    catch (IllegalArgumentException e) {
      assertThat(e.getMessage()).isEqualTo("Value " + value + " is shorter than the minimum length of " + minLength + " for the parameter " + PARAM_NAME);
    }
  }

  public void testTrimBeforeValidation() {
    int minLength = 1;
    int maxLength = 3;
    StringParameterKey key = new StringParameterKey(allKeys, PARAM_NAME, false)
        .withMinLength(minLength)
        .withMaxLength(maxLength);

    // Length is measured on the trimmed text, but the value keeps its spaces: " 123 " trims to
    // length 3, which fits in 1..3, and is returned as " 123 ".
    assertThat(ParamValue.fromString(" 123 ", key).getValue()).isEqualTo(" 123 ");

    // A single space trims to length 0, below minLength 1, so it fails even though its raw length
    // is 1; the message still quotes the untrimmed value.
    String value = " ";
    try {
      ParamValue.fromString(value, key);
      fail("IllegalArgumentException is expected.");
    }
    catch (IllegalArgumentException e) {
      assertThat(e.getMessage()).isEqualTo("Value " + value + " is shorter than the minimum length of " + minLength + " for the parameter " + PARAM_NAME);
    }
  }
}
