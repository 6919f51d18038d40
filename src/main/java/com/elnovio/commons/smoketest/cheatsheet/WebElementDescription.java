package com.elnovio.commons.smoketest.cheatsheet;

/**
 * Describes one element of a web page for a test author; the helpers of this tree give none
 * (ISmokeTestHelper.getElement).
 */
public class WebElementDescription {
}
