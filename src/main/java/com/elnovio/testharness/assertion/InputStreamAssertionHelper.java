/*
 * Provides an assertion that the whole text of an input stream equals an expected string. The
 * stream is read to its end once, on the first check, and the text is cached. Later checks compare
 * against that same text instead of the stream, which the first read has already used up.
 */
package com.elnovio.testharness.assertion;

import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.junit.Assert;

public class InputStreamAssertionHelper extends ObjectAssertionHelper<InputStream, InputStreamAssertionHelper> {
  
  /**
   * Stays null until the first read; after that it holds the full decoded text.
   */
  private String _content;

  public InputStreamAssertionHelper(InputStream value) {
    super(value);
  }
  
  public void hasContent(String expected) {
    Assert.assertEquals(expected, content());
  }
  
  private String content() {
    if (_content == null) {
      _content = read();
    }
    return _content;
  }

  private String read() {
    StringBuilder buffer = new StringBuilder();
    char[] chars = new char[50];
    Reader reader = StreamUtil.getInputStreamReader( value() );
    int readCount;
    
    try {
      // Each call reads at most 50 characters, and only the count actually read is appended, so a
      // short final chunk adds no leftover characters; -1 ends the loop.
      while( (readCount = reader.read(chars)) != -1 ) {
        buffer.append(chars, 0, readCount);
      }
    } catch( IOException ioException ) {
      // The IOException is rethrown unchecked with its message kept, so hasContent needs no throws
      // clause.
      throw new RuntimeException( ioException.getMessage(), ioException );
    }
    
    return buffer.toString();
  }
}
