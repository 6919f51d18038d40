/*
 * Checks the validators the shared factory builds: one for a whole page, which must parse and keep
 * ids unique, and one that puts fragments into the page by element id before checking.
 */
package com.elnovio.commons.smoketest.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

/**
 * HTML from the server is valid when it parses cleanly, each partial within its target's
 * enclosing tags, and no id is used twice once the partials are in place.
 */
public class ValidatorFactoryTest {
  /**
   * Holds the ids f, gw-body, a and row once each, so the untouched page validates.
   */
  private static final String PAGE = "<!DOCTYPE html><html><head></head><body><form id='f'>"
      + "<div id='gw-body'><span id='a'>a</span></div>"
      + "<table><tbody><tr id='row'><td>1</td></tr></tbody></table></form></body></html>";

  private final ValidatorFactory _factory = ValidatorFactory.INSTANCE.get();

  @Test
  public void fullPage() {
    assertTrue(_factory.forFullPage(PAGE).validate().isValid());
    // Two faults at once, a mismatched closing tag and a second id row; the result text lists the
    // parse error first and the duplicate last.
    Validator.ValidationResult result = _factory.forFullPage(PAGE.replace("<span id='a'>a</span>", "<span id='row'>a</b>")).validate();
    assertFalse(result.isValid());
    assertTrue(result.toString(), result.toString().startsWith("Parse error in page"));
    assertTrue(result.toString(), result.toString().endsWith("Duplicate id: row\n"));
  }

  @Test
  public void partials() {
    assertTrue(_factory.forPartials(PAGE, ImmutableMap.of(
        "gw-body", "<div id='gw-body'><span id='a'>b</span></div>",
        "row", "<tr id='row'><td>2</td></tr>")).validate().isValid());
    // The span is never closed inside the replacement div.
    assertFalse(_factory.forPartials(PAGE, ImmutableMap.of("gw-body", "<div id='gw-body'><span>b</div>")).validate().isValid());
    Validator.ValidationResult duplicate = _factory.forPartials(PAGE, ImmutableMap.of("gw-body", "<div id='gw-body'><b id='row'></b></div>")).validate();
    assertEquals("Duplicate id: row\n", duplicate.toString());
  }
}
