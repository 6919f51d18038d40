/*
 * Loads data by reading CSV files, converting each to XML with ImportToolsImpl and importing that
 * XML. importSampleData takes a comma-separated file list from sampledata/sample_data.properties
 * under the application's module root and resolves each name against the test environment's sample
 * data directory. importSystemData imports every .csv file in config/import/gen under the same
 * root. Both go through importData, which throws as soon as one file's import reports any error,
 * so later files are not imported.
 */
package com.elnovio.testharness;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.util.XMLUtil;

import gw.api.webservice.importTools.IImportTools;
import gw.api.webservice.importTools.ImportResults;
import gw.api.webservice.importTools.ImportToolsImpl;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to import sample data.
 */
public class SampleDataImportHelper {
  private TestEnvironment _testEnvironment;

  public SampleDataImportHelper(TestEnvironment testEnvironment) {
    _testEnvironment = testEnvironment;
  }

  private TestEnvironment getTestEnvironment() {
    return _testEnvironment;
  }

  public void importSampleData() throws Exception {
    // For the app codes "bc" and "px", nothing is imported and the properties file is never read.
    if (!(Version.getAppCode().equals("bc") || Version.getAppCode().equals("px"))) {
      String xsdFile = ConfigFileAccess.INSTANCE.get().getModuleRoot(Version.getAppCode()).getCanonicalPath() +
              "/config/import/schemas/" + Version.getAppCode() + "_import.xsd";

      ImportToolsImpl impl = new ImportToolsImpl();
      Properties sampleDataProperties = loadSampleDataProperties();

      // A missing "sample.data.files" property throws, rather than importing nothing.
      String[] sampleDataFiles = getFilesProperty(sampleDataProperties, "sample.data.files");
      for (String sampleDataFile : sampleDataFiles) {
        // Each listed name is appended to the canonical sample data directory with the platform
        // separator, e.g. "a.csv" becomes dir/a.csv. Files are imported in listed order.
        importData(getTestEnvironment().getSampleDataDir().getCanonicalPath() + File.separator + sampleDataFile, (IImportTools) impl, xsdFile);
      }
    }
  }

  /**
   * Import 'system' tables. For example, in Insurance Suite PolicyLOB. Add as appropriate.
   */
  public void importSystemData() throws Exception {
    ImportToolsImpl impl = new ImportToolsImpl();
    String systemDataDir = ConfigFileAccess.INSTANCE.get().getModuleRoot(Version.getAppCode()).getCanonicalPath() + "/config/import/gen";

    // listFiles returns null when the directory does not exist or is not a directory, which the
    // check below turns into importing nothing.
    File[] systemDataFiles = (new File(systemDataDir)).listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(".csv");
      }
    });

    if (systemDataFiles != null) {
      for (File systemDataFile : systemDataFiles) {
        String systemDataFilePath = systemDataFile.getAbsolutePath();
        // A null schema path makes importData skip its XML sort step.
        importData(systemDataFilePath, (IImportTools) impl, null);
      }
    }
  }

  private void importData(String filename, IImportTools importTools, String xsdFileForValidation) throws Exception {
    String strContent = FileUtil.readFile(filename);
    String xml;
    // Conversion failures are rethrown with the file name attached. Failures from reading the file
    // itself propagate as they are.
    try {
      xml = importTools.csvToXml(strContent, 0, false, false);
    } catch (Exception e) {
      throw new RuntimeException("Error loading data from file:" + filename, e);
    }

    if (xsdFileForValidation != null) {
      StringWriter os = new StringWriter();
      XMLUtil.sortXmlDocument(StreamUtil.getStringInputStream(xml), os);
    }

    ImportResults results = importTools.importXmlData(xml);
    // A single error-log entry fails the whole file. All entries are joined with "; " into the
    // message.
    if (results.getErrorLog().length > 0) {
      throw new IllegalArgumentException("Could not import " + filename + ": " + StringUtils.join(results.getErrorLog(), "; "));
    }
  }

  private Properties loadSampleDataProperties() throws IOException {
    Properties properties = new Properties();
    File file = new File(ConfigFileAccess.INSTANCE.get().getModuleRoot(Version.getAppCode()), "sampledata/sample_data.properties");
    InputStream in = new BufferedInputStream(new FileInputStream(file));
    try {
      properties.load(in);
    } finally {
      in.close();
    }
    return properties;
  }

  private String[] getFilesProperty(Properties sampleDataProperties, String filesPropertyName) {
    String filesProperty = sampleDataProperties.getProperty(filesPropertyName);
    if (filesProperty == null) {
      throw new IllegalArgumentException("Could not find property named '" + filesPropertyName + "'");
    }
    // StringUtils.split treats adjacent commas as one separator, so "a.csv,,b.csv" yields two
    // names. Surrounding spaces are kept as part of each name.
    return StringUtils.split(filesProperty, ',');
  }
}
