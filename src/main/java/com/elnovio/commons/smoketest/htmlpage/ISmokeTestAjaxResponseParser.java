/*
 * Contract for applying a server response to a page, with optional HTML validation.
 */
package com.elnovio.commons.smoketest.htmlpage;

import java.io.IOException;

public interface ISmokeTestAjaxResponseParser {
    void parseResponse(SmokeTestResponse response, SmokeTestPage page, boolean validateHtml) throws IOException;
}
