// Stand-in for the platform's data import tools.
package gw.api.webservice.importTools;

public interface IImportTools {
  /** The CSV data as an import document. */
  String csvToXml(String csv, int startRow, boolean mergeSameEntities, boolean validate);

  /** Imports the entities of the document and commits them. */
  ImportResults importXmlData(String xml);
}
