/*
 * Stands in for a commons-fileupload FileItem backed by a byte array held in memory. Content type,
 * optional name and data are fixed at construction, and the stream, size and raw-byte accessors
 * all read that same array. delete only sets a flag that a test checks through deleteCalled. The
 * field name is a constant, and the field-name and form-field setters have no effect.
 */
package com.elnovio.pl.web.controller.request;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;

public class FileItemMock implements FileItem
{
  private String _contentType;
  private String _name;
  private byte[] _data;
  private boolean _deleteCalled = false;

  private static final String FIELD_NAME = "FileItemMock";

  private FileItemHeaders _headers;

  /**
   * Leaves the name null, so getName returns null for items built this way.
   */
  public FileItemMock( String contentType, byte[] data )
  {
    _contentType = contentType;
    _data = data;
  }

  public FileItemMock( String contentType, String name, byte[] data )
  {
    _contentType = contentType;
    _name = name;
    _data = data;
  }

  /**
   * Each call returns a new stream starting at the first byte, so repeated reads all see the whole
   * array.
   */
  public InputStream getInputStream() throws IOException {
    return new ByteArrayInputStream(_data);
  }

  public String getContentType()
  {
    return _contentType;
  }

  public String getName()
  {
    return _name;
  }

  public boolean isInMemory() {
    return true;
  }

  /**
   * Equals the array length; for example, a 3-byte array gives 3.
   */
  public long getSize()
  {
    return _data.length;
  }

  /**
   * Returns the stored array itself, so changes made through it show up in later reads.
   */
  public byte[] get()
  {
    return _data;
  }

  public String getString(String encoding) throws UnsupportedEncodingException {
    return null;
  }

  public String getString()
  {
    return null;
  }

  public void write(File file) throws Exception {
    throw new Exception("FileItemMock doesn't support write.");
  }

  /**
   * Frees nothing, so the data stays readable after this call.
   */
  public void delete()
  {
    _deleteCalled = true;
  }

  public boolean deleteCalled()
  {
    return _deleteCalled;
  }

  public String getFieldName() {
    return FIELD_NAME;
  }

  public void setFieldName(String s) {

  }

  public boolean isFormField() {
    return false;
  }

  public void setFormField(boolean b) {

  }

  public OutputStream getOutputStream() throws IOException {
    return null;
  }

  public FileItemHeaders getHeaders()
  {
    return _headers;
  }

  public void setHeaders(FileItemHeaders fileItemHeaders)
  {
    _headers = fileItemHeaders;
  }
}
