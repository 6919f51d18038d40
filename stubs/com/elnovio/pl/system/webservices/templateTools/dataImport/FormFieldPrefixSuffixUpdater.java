// Stand-in for the platform's import of form field prefixes (first CSV record) and suffixes (second record),
// one field per column; an empty value clears it.
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.FormField;

import gw.pl.util.csv.CSVParser;

import java.io.IOException;
import java.util.List;

public class FormFieldPrefixSuffixUpdater {
  public void updateFields(CSVParser parser, List<FormField> fields) throws IOException {
    String[] prefixes = parser.nextLine();
    String[] suffixes = prefixes == null ? null : parser.nextLine();
    for (int i = 0; i < fields.size(); i++) {
      if (prefixes != null && i < prefixes.length) {
        fields.get(i).setPrefix(prefixes[i].isEmpty() ? null : prefixes[i]);
      }
      if (suffixes != null && i < suffixes.length) {
        fields.get(i).setSuffix(suffixes[i].isEmpty() ? null : suffixes[i]);
      }
    }
  }
}
