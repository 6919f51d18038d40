// Stand-in for the platform's importer of entities written as XML, in the format of the default data files (see
// DefaultDataFile): one element per entity under the root element.
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.DefaultDataFile;

import java.io.Reader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLImporterImpl implements XMLImporter {
  public static void init() {
    PLDependencies.setXmlImporter(new XMLImporterImpl());
  }

  public ImportResults importXML(EntityBundleImpl bundle, Reader reader, PublicIdFinder finder) {
    Element root;
    try {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
    } catch (Exception e) {
      return new ImportResults(new String[]{String.valueOf(e.getMessage())});
    }
    if (root.getElementsByTagName("*").getLength() == 0) {
      return null;
    }
    List<String> errors = DefaultDataFile.importDocument(root, bundle, finder).getErrors();
    return new ImportResults(errors.toArray(new String[0]));
  }
}
