/*
 * Contract for fetching documents with request parameters, addressed by access key or, in the
 * no-timeout variant, by download URL.
 */
package com.elnovio.commons.smoketest.htmlpage;

import java.util.List;

import org.apache.http.NameValuePair;

public interface ISmokeTestDownloadHandler {
    void downloadDocument(String accessKey, List<NameValuePair> parameters);

    void downloadDocumentWithoutTimeout(String downloadUrl, List<NameValuePair> parameters);

    void downloadDocumentFromContentsEndpoint(String accessKey, List<NameValuePair> parameters);
}
