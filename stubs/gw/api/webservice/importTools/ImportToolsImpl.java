// Stand-in for the platform's data import tools. An import document has the form of the default data files
// (DefaultDataFile); a CSV file has a header row "entity,public-id,<field>..." and one row per entity with its entity
// type, public id and field values. Imported entities are committed in one bundle.
package gw.api.webservice.importTools;

import gw.pl.util.csv.CSVUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.exim.BundlePublicIdFinder;
import com.elnovio.pl.system.server.DefaultDataFile;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ImportToolsImpl implements IImportTools {
  public String csvToXml(String csv, int startRow, boolean mergeSameEntities, boolean validate) {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = document.createElement("import");
      document.appendChild(root);
      String[] lines = csv.split("\\r?\\n");
      String[] header = CSVUtil.parseLine(lines[0]);
      for (int i = 1 + startRow; i < lines.length; i++) {
        if (lines[i].trim().isEmpty()) {
          continue;
        }
        String[] values = CSVUtil.parseLine(lines[i]);
        Element entity = document.createElement(values[0]);
        entity.setAttribute("public-id", values[1]);
        for (int column = 2; column < header.length && column < values.length; column++) {
          Element field = document.createElement(header[column]);
          field.setTextContent(values[column]);
          entity.appendChild(field);
        }
        root.appendChild(entity);
      }
      java.io.StringWriter out = new java.io.StringWriter();
      javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
              new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(out));
      return out.toString();
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot convert the CSV data: " + e.getMessage(), e);
    }
  }

  public ImportResults importXmlData(String xml) {
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
      EntityBundleImpl bundle = new EntityBundleImpl();
      List<String> errors = DefaultDataFile.importDocument(root, bundle, new BundlePublicIdFinder(bundle)).getErrors();
      if (errors.isEmpty()) {
        bundle.commit();
      }
      return new ImportResults(errors.toArray(new String[0]));
    } catch (Exception e) {
      return new ImportResults(new String[]{String.valueOf(e.getMessage())});
    }
  }
}
