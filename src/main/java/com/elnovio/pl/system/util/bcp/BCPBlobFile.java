package com.elnovio.pl.system.util.bcp;

import gw.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Handles writing BCP file containing data for BLOBs
 */
public class BCPBlobFile {

  //--------------------------------------------------------------------------
  // Public methods
  //--------------------------------------------------------------------------
  
  /**
   * Constructor 
   * @param blobFilePath
   *            The relative or absolute path of the BCP file to write
   * @throws IOException
   */
  public BCPBlobFile(final String blobFilePath) throws IOException {
    // Keeps only the part after the last separator, e.g. "out/data.bcp" gives "data.bcp"; with no
    // separator the whole path is kept.
    _blobFileName = blobFilePath.substring(blobFilePath.lastIndexOf(File.separatorChar) + 1);
    _blobFilePath = blobFilePath;
    // The file is opened lazily on the first append, so a BLOB file with no data is never created.
    _blobFileStream = null;
  }
  
  /**
   * Flush file output stream
   * 
   * @throws IOException
   */
  public void flush() throws IOException {
    // flush and close are no-ops until something has been appended.
    if (_blobFileStream != null) {
      _blobFileStream.flush();
    }
  }
  
  /**
   * Close file output stream
   * 
   * @throws IOException
   */
  public void close() throws IOException {
    if (_blobFileStream != null) {
      StreamUtil.close(_blobFileStream);
    }
  }
  
  public Long getBlobBytesWritten() {
    return _blobBytesWritten;
  }

  public String getBlobFileName() {
    return _blobFileName;
  }
  
  /**
   * Append to BCP file
   * 
   * @param colVal
   *            the field value to write to the file
   * @throws IOException
   */
  public void append(final byte[] colVal) throws IOException {
    // The first append creates or truncates the file at the path.
    if (_blobFileStream == null) {
      _blobFileStream = new BufferedOutputStream(new FileOutputStream(_blobFilePath));
    }
    _blobFileStream.write(colVal);
    // Counts raw bytes written across all appends.
    _blobBytesWritten += colVal.length;
  }

  //--------------------------------------------------------------------------
  // Private variables
  //--------------------------------------------------------------------------
  
  private OutputStream _blobFileStream;
  private String _blobFileName;
  private String _blobFilePath;
  private Long _blobBytesWritten = 0L;

}
