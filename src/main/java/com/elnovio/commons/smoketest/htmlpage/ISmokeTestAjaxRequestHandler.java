/*
 * Contract for posting a list of name-value parameters as an Ajax request.
 */
package com.elnovio.commons.smoketest.htmlpage;

import java.util.List;

import org.apache.http.NameValuePair;

public interface ISmokeTestAjaxRequestHandler {
    void post(List<NameValuePair> parameters);
}
