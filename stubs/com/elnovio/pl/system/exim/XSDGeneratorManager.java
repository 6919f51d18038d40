// Stand-in for the platform's generator of the XML schemas of its data (entities, import format, typelists): the
// stand-in metadata has no entity definitions, so each schema declares only its root element.
package com.elnovio.pl.system.exim;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class XSDGeneratorManager {
  private final String _appName;
  private final File _outputDir;

  XSDGeneratorManager(String appName, File outputDir) {
    _appName = appName;
    _outputDir = outputDir;
  }

  public void generateXSDFiles() throws IOException {
    for (String kind : new String[]{"entities", "import", "typelists"}) {
      try (Writer out = Files.newBufferedWriter(new File(_outputDir, _appName + "_" + kind + ".xsd").toPath(), StandardCharsets.UTF_8)) {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n"
            + "  <xs:element name=\"" + kind + "\">\n"
            + "    <xs:complexType><xs:sequence><xs:any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/></xs:sequence></xs:complexType>\n"
            + "  </xs:element>\n"
            + "</xs:schema>\n");
      }
    }
  }
}
