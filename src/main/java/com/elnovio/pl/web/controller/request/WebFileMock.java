/*
 * Provides a web file held in memory for tests, on top of AbstractMarkWebFile. It keeps the name,
 * MIME type, size and content bytes, and serves the bytes as a new stream on each call. It clears
 * all of them when the base class asks it to release resources.
 */
package com.elnovio.pl.web.controller.request;

import com.elnovio.pl.web.document.AbstractMarkWebFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebFileMock extends AbstractMarkWebFile
{
  private String _name;
  private String _mimeType;
  private long _size;
  private byte[] _fileData;

  public WebFileMock( String name, String mimeType, byte[] data )
  {
    _name = name;
    _mimeType = mimeType;
    _fileData = data;
    _size = data.length;
  }

  /**
   * The given size is stored as is and is not compared with the number of bytes read from the
   * stream.
   */
  public WebFileMock( String name, String mimeType, long size, InputStream dataStream ) throws IOException
  {
    _name = name;
    _mimeType = mimeType;
    _size = size;
    _fileData = readEntireFile( dataStream );
  }

  public InputStream getInputStream() throws IOException
  {
    return new ByteArrayInputStream( _fileData );
  }

  /**
   * Reads once into a buffer sized by the stream's available() count; the stream is left open for
   * the caller.
   */
  private byte[] readEntireFile( InputStream dataStream ) throws IOException
  {
    byte[] fileData = new byte[dataStream.available()];
    dataStream.read( fileData );
    return fileData;
  }

  public String getName()
  {
    return _name;
  }

  public String getMIMEType()
  {
    return _mimeType;
  }

  public long getSize()
  {
    return _size;
  }

  /**
   * Afterwards getName and getMIMEType return null, getSize returns 0, and getInputStream throws
   * because the byte array is null.
   */
  protected void actuallyReleaseResources()
  {
    _name = null;
    _mimeType = null;
    _size = 0;
    _fileData = null;
  }
}
