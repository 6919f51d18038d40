/*
 * Holds raw PCF XML in memory for tests, taken either from one byte array or by reading files and
 * the files listed directly in directories. Contents and file names go into two parallel lists
 * that stay index-aligned. getCompiledPCFMap returns null.
 */
package com.elnovio.pl.web.config.loader;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.IResource;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * This purpose of this class is to allow the test environment the ability to feed
 * in arbitrary raw XML
 */
public class TestPCFFileLoader extends PebblesFileLoader implements PCFFileLoader {

  public TestPCFFileLoader(byte[] rawXML, String rawXMLFileName) {
    // ByteBuffer.wrap shares the caller's array, so later changes to that array show through the
    // buffer.
    ByteBuffer b = ByteBuffer.wrap(rawXML);
    _rawXMLs = new ArrayList<ByteBuffer>();
    _rawXMLs.add(b);

    _rawXMLFileNames = new ArrayList<String>();
    _rawXMLFileNames.add(rawXMLFileName);
  }

  public TestPCFFileLoader(IResource[] iResource) {
    this._rawXMLs = new ArrayList<ByteBuffer>(iResource.length);
    this._rawXMLFileNames = new ArrayList<String>(iResource.length);

    for (IResource resource : iResource) {
      if (resource instanceof IDirectory) {
        // Only the files listed directly in the directory are read; nested directories are not
        // walked.
        IFile[] files = ((IDirectory) resource).listFiles();
        for (IFile file : files) {
          readFile(file);
        }
      } else {
        // Any resource that is not a directory is cast to IFile, so another resource type throws
        // ClassCastException.
        readFile((IFile) resource);
      }
    }
  }

  /**
   * The buffer and name are added together only after the whole content is read, so a failed read
   * leaves both lists unchanged and aligned. Read errors are rethrown unchecked, while errors on
   * close are ignored.
   */
  private void readFile(IFile file) {
    InputStream inputStream = null;
    try {
      inputStream = file.openInputStream();
      ByteBuffer b = ByteBuffer.wrap(StreamUtil.getContent(inputStream));
      _rawXMLs.add(b);
      _rawXMLFileNames.add(file.getName());
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        StreamUtil.close(inputStream);
      } catch (IOException e) {
        // close quietly
      }
    }
  }

  public CompiledPCFMap getCompiledPCFMap() {
    return null;
  }

  private ArrayList<ByteBuffer> _rawXMLs;

  private ArrayList<String> _rawXMLFileNames;

}
