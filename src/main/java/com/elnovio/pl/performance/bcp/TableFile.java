package com.elnovio.pl.performance.bcp;

import com.google.common.base.Function;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
* This class is used to hold the table name and the file name. Then we can use tableName and fileName to
* reference it.
*/
public class TableFile {

  /**
   * Guava functions for mapping collections of TableFile to their table or file names.
   */
  public static final Function<TableFile, String> TO_TABLE_NAME =
          new Function<TableFile, String>() {
            @Override
            public String apply(TableFile tableFile) {
              return tableFile.getTableName();
            }
          };

  public static final Function<TableFile, String> TO_FILE_NAME =
          new Function<TableFile, String>() {
            @Override
            public String apply(TableFile tableFile) {
              return tableFile.getFileName();
            }
          };

  private final String _tableName;
  private final String _fileName;

  /**
   * Create a TableFile object.
   *
   * @param tableName  Table name
   * @param fileName   File name
   */
  public TableFile(String tableName, String fileName) {
    _tableName = tableName;
    _fileName = fileName;
  }

  /**
   * Get the table name.
   *
   * @return the table name
   */
  public String getTableName() {
    return _tableName;
  }

  /**
   * Get the file name.
   *
   * @return the file name
   */
  public String getFileName() {
    return _fileName;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(_tableName).append(_fileName).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Both names must be non-null here, or equals throws NullPointerException.
    return obj instanceof TableFile &&
            _tableName.equals(((TableFile) obj).getTableName()) &&
            _fileName.equals(((TableFile) obj).getFileName());
  }
}
