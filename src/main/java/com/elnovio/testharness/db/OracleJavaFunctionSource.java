/*
 * Static helpers that return strings: one deletes a file and reports the outcome as "true" or
 * "false", and the other streams a Blob's bytes into a file.
 */
package com.elnovio.testharness.db;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;

public class OracleJavaFunctionSource {
  @SuppressWarnings({"UnusedDeclaration"})
  public static String delete(String fileName) throws Exception
  {
    File file = new File(fileName);
    // The && short-circuits, so deletion is only tried on an existing file. A missing file yields
    // "false".
    return Boolean.toString(file.exists() && file.delete());
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static String write(String fileName, Blob myBlob) throws Exception {
    byte[] block = new byte[2048];
    // The output file is opened before the blob is read. The nested finally blocks close the input
    // stream and then the file, even when reading or writing fails.
    FileOutputStream fos = new FileOutputStream (fileName);
    try
    {
      InputStream input = myBlob.getBinaryStream();
      try
      {
        int len;
        while ((len = input.read(block)) != -1)
        {
          fos.write(block, 0, len);
        }
      }
      finally
      {
        input.close();
      }
    }
    finally
    {
      fos.close();
    }
    return null;
  }
}
