/*
 * Contract for a response given to smoke tests. It exposes the MIME type, multi-valued headers and
 * the body as text or bytes, and is closed to release it.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.collect.Multimap;

import java.io.IOException;

public interface SmokeTestResponse extends AutoCloseable {
    String mimeType();

    Multimap<String, String> headers();

    String bodyAsString() throws IOException;

    byte[] bodyAsBytes() throws IOException;

    void discardBody() throws IOException;

    @Override
    void close() throws IOException;
}
