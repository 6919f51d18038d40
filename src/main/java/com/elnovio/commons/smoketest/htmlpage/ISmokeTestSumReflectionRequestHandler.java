/*
 * Contract that maps a request string to a reply string.
 */
package com.elnovio.commons.smoketest.htmlpage;

public interface ISmokeTestSumReflectionRequestHandler {
    String reflect(String requestString);
}
