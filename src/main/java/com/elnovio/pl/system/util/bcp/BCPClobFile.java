package com.elnovio.pl.system.util.bcp;

import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Handles writing BCP file containing data for CLOBs
 */
public class BCPClobFile {

  //--------------------------------------------------------------------------
  // Public methods
  //--------------------------------------------------------------------------
  
  /**
   * Constructor for file that holds string data to be put in the database as CLOBs.
   * 
   * @param clobFilePath
   *            The relative or absolute path of the BCP file to write
   * @throws IOException
   */
  public BCPClobFile(final String clobFilePath) throws IOException {
    // Keeps only the name after the last separator; a path without one is used whole.
    _clobFileName = clobFilePath.substring(clobFilePath.lastIndexOf(File.separatorChar) + 1);
    _clobFilePath = clobFilePath;
    // The writer is opened on the first append, so an unused CLOB file is never created.
    _clobFileWriter = null;
  }
    
  /**
   * Flush file writer
   * 
   * @throws IOException
   */
  public void flush() throws IOException {
    if (_clobFileWriter != null) {
      _clobFileWriter.flush();
    }
  }

  /**
   * Close file writer
   * 
   * @throws IOException
   */
  public void close() throws IOException {
    if (_clobFileWriter != null) {
      StreamUtil.close(_clobFileWriter);
    }
  }
  
  public Long getClobBytesWritten() {
    return _clobBytesWritten;
  }

  public String getClobFileName() {
    return _clobFileName;
  }
  
  /**
   * Append to BCP file
   * 
   * @param v
   *            the field value to write to the file
   * @throws IOException
   */
  public void append(final String v) throws IOException {
    if (_clobFileWriter == null) {
      _clobFileWriter = new BufferedWriter(FileUtil.getFileWriter(_clobFilePath));
    }
    _clobFileWriter.append(v);
    // This adds the string's char count, not encoded bytes, so multibyte text makes the total
    // lower than the file size.
    _clobBytesWritten += v.length();
  }

  //--------------------------------------------------------------------------
  // Private variables
  //--------------------------------------------------------------------------
  
  private Writer _clobFileWriter;
  private String _clobFileName;
  private String _clobFilePath;
  private Long _clobBytesWritten = 0L;
}
