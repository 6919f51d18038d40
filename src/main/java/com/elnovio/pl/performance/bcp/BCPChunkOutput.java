package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.datagen.DatagenUtil;
import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

/**
 * Utility class that handles BCP output of data rows for a single chunk,
 * including the opening and compression of the target file.
 */
public class BCPChunkOutput
{
  protected final BCPFileHandler _fileHandler;
  protected final int _replication;
  protected final int _chunkNo;

  protected CompressionProvider _mainCompressionProvider;

  public BCPChunkOutput(BCPFileHandler fileHandler, int replication, int chunk)
  {
    _fileHandler = fileHandler;
    _replication = replication;
    _chunkNo = chunk;
  }

  void open() throws IOException
  {
    _mainCompressionProvider = openMainCompressionProvider();
  }

  void close() throws IOException
  {
    // Finish errors are logged and then thrown, and the provider is cleared either way, so
    // close should not be followed by writes.
    try
    {
      finishCompressionProvider(_mainCompressionProvider);
    }
    finally
    {
      _mainCompressionProvider = null;
    }
  }

  /**
   * Write a row of data to the BCP chunk currently held open.
   *
   * @param values the values to write as a row
   * @throws IOException general file I/O exceptions
   */
  public void writeRow(List<Object> values) throws IOException
  {
    // First, sanity-check the number of values against the column metadata
    List<ColumnType> descCollection = _fileHandler.getColumnTypesInWrittenOrder();
    // A value count that differs from the column metadata fails fast, listing both, rather than
    // writing a misaligned row.
    if (descCollection.size() != values.size())
    {
      StringBuilder error = new StringBuilder("\nColumn types:\n");
      for (ColumnType columnType : descCollection)
      {
        error.append(columnType).append(",\t");
      }
      error.append("\nValues:\n");
      for (Object value : values)
      {
        error.append(value).append(",\t");
      }

      throw new IllegalStateException("Mismatched number of data fields vs metadata for table: " + _fileHandler._tableNameLowerCase + error.toString());
    }

    // Write out the output, field-by-field
    boolean writeColumnSeparator = false;
    int i = 0;

    for (Iterator<Object> valuesIterator = values.iterator(); valuesIterator.hasNext(); i++)
    {
      // A tab goes before a field only when the previous field returned true; a field returning
      // false has already written its own separator or needs none.
      if (writeColumnSeparator)
      {
        _mainCompressionProvider.getWriter().write("\t"); // Tabulation separator
      }

      Object value = valuesIterator.next();

      writeColumnSeparator = writeField(value, i);
    }

    _mainCompressionProvider.getWriter().write(_fileHandler.getEndOfLineString());

  }

  protected boolean writeField(Object value, int columnIndex) throws IOException
  {
    // Ensure that it is in the correct format ready to be BCP-ed into the database
    ColumnType columnType = _fileHandler.getColumnType(columnIndex);
    // Values reach this point as strings; a non-string value fails with a ClassCastException here.
    value = _fileHandler.databaseSpecificProcessingOfRawValueToBCPValue((String) value, columnType);
    _mainCompressionProvider.getWriter().write((String) value);
    return true;
  }

  private CompressionProvider openMainCompressionProvider() throws IOException
  {
    TDirectory tableDir = _fileHandler._fileContext._fileFactory.dir(_fileHandler._fileContext._dstDir.join(_fileHandler._tableName));
    tableDir.ensureExists();

    // Generate the output file names
    String destFileName = generateDestinationFileName();

    CompressionProvider result = createCompressionProvider(
      _fileHandler._fileContext._compressionMethod,
      true, _fileHandler._fileContext._dstDir.join(_fileHandler._tableName).join(destFileName),
      _fileHandler._fileContext._fileFactory.getFileSystem());
    _fileHandler.resultFileAdded(_fileHandler._tableName, result.getDestFileName());
    return result;
  }

  protected CompressionProvider createCompressionProvider(String type, boolean isText, TPath uncompressedFileName, FileSystem fs)
  {
    // A null or "null" method means xz; an unknown name also falls back to xz.
    if (type == null || type.toLowerCase().equals("null"))
    {
      return new XZCompressionProvider(isText, uncompressedFileName, fs, "xz");
    }
    else if (type.toLowerCase().equals("bzip"))
    {
      return new BZipCompressionProvider(isText, uncompressedFileName, fs);
    }
    else if (type.toLowerCase().equals("sevenzip"))
    {
      return new SevenZipCompressionProvider(isText, uncompressedFileName);
    }
    else if (type.toLowerCase().startsWith("xz"))
    {
      return new XZCompressionProvider(isText, uncompressedFileName, fs, type.toLowerCase());
    }
    else if (type.toLowerCase().equals("none"))
    {
      return new NullCompressionProvider(isText, uncompressedFileName, fs);
    }
    else
    {
      return new XZCompressionProvider(isText, uncompressedFileName, fs, "xz");
    }
  }

  protected void finishCompressionProvider(CompressionProvider compressionProvider)
  {
    try
    {
      compressionProvider.finish();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      PLLoggerCategory.DATAGEN.error("Error trying to finish compression provider:\n" + ExceptionUtil.getCompleteStackTrace(t));
      throw new RuntimeException("Error trying to finish compression provider", t);
    }
  }

  protected String generateDestinationFileName()
  {
    // Generate the output file names
    String fileIndex = DatagenUtil.intToStringWithPadding(_replication + 1, 6);
    String partIndex = DatagenUtil.intToStringWithPadding(_chunkNo + 1, 6);
    StringBuilder nameBuilder = (new StringBuilder())
        .append("bcp_")
        .append(_fileHandler._tableName)
        .append("_FILE")
        .append(fileIndex)
        .append("_PART")
        .append(partIndex)
        .append(".txt");
    return nameBuilder.toString();
  }
}
