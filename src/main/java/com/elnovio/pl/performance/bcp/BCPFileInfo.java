package com.elnovio.pl.performance.bcp;

import net.sf.cotta.TPath;

/*
 * Encapsulation of the information which is unique to a specific import file.
 */
class BCPFileInfo {
  private final String _fileName;
  private final String _tableName;
  private final String _loadLogFileName;

  public BCPFileInfo(String fileName, String tableName, String loadLogFileName) {
    _fileName = fileName;
    _tableName = tableName;
    _loadLogFileName = loadLogFileName;
  }

  public String getFileName() {
    return _fileName;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getLoadLogFile() {
    return _loadLogFileName;
  }

  public String getFileNameNoExtension() {
    TPath pathToBcpFile = TPath.parse(_fileName);
    String fileNamePart = pathToBcpFile.lastElementName();
    // Throws StringIndexOutOfBoundsException when the last path element has no ".txt", since
    // lastIndexOf returns -1. Example: "dir/cc_claim_FILE2.txt" gives "cc_claim_FILE2".
    return fileNamePart.substring(0, fileNamePart.lastIndexOf(".txt"));
  }

  /**
   * Partitioned file names have a '_FILE' and some number at the end of the file. If the file is partitioned, then
   * we'll return the name of the file without the partitioned info at the end of the file
   */
  public String getFileNameNoPartInfo() {
    String fileNameNoExtension = getFileNameNoExtension();
    // Uses the last "_FILE", so "cc_claim_FILE2" gives "cc_claim" and a name with no "_FILE" comes
    // back unchanged.
    int endIndex = fileNameNoExtension.lastIndexOf("_FILE");
    String fileNameNoPartInfo = fileNameNoExtension;
    if (endIndex > -1) {
      fileNameNoPartInfo = fileNameNoExtension.substring(0, endIndex);
    }
    return fileNameNoPartInfo;
  }

  public String getPartInfo() {
    String fileNameNoExtension = getFileNameNoExtension();
    int endIndex = fileNameNoExtension.lastIndexOf("_FILE");
    String partInfo =  "";
    if (endIndex > -1) {
      // The suffix keeps the "_FILE" marker, so "cc_claim_FILE2" gives "_FILE2"; with no marker
      // the result is "".
      partInfo = fileNameNoExtension.substring(endIndex);
    }
    return partInfo;
  }
}
