/*
 * Contract for submitting files with form variables to a form action, returning the response as a
 * stream.
 */
package com.elnovio.commons.smoketest.htmlpage;

import gw.testharness.ISmokeTestHelper;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;

public interface ISmokeTestUploadHandler {
    InputStream upload(String formAction, List<NameValuePair> vars, Collection<ISmokeTestHelper.FileInfo> fileInfos);
}
