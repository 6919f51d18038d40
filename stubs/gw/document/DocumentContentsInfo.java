// Stand-in for the platform's contents of a document as a plugin returns them: the bytes, a URL to fetch or a URL
// to hand on, with the MIME type.
package gw.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DocumentContentsInfo {
  public enum ContentResponseType {
    DOCUMENT_CONTENTS, URL, URL_DIRECT
  }

  private final ContentResponseType _responseType;
  private final InputStream _inputStream;
  private final String _responseMimeType;

  public DocumentContentsInfo(ContentResponseType responseType, InputStream inputStream, String responseMimeType) {
    _responseType = responseType;
    _inputStream = inputStream;
    _responseMimeType = responseMimeType;
  }

  public DocumentContentsInfo(ContentResponseType responseType, String contents, String responseMimeType) {
    this(responseType, contents == null ? null : new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), responseMimeType);
  }

  public ContentResponseType getResponseType() {
    return _responseType;
  }

  public InputStream getInputStream() {
    return _inputStream;
  }

  public String getResponseMimeType() {
    return _responseMimeType;
  }
}
