/*
 * Checks that the XSD generator, created through its factory for the running application's code,
 * writes exactly the expected three schema files into a temporary directory, and that each one
 * both compiles as a W3C XML Schema and parses as well-formed XML. The directory is created once
 * per class, emptied after each test method and deleted after the class, so each test starts with
 * no leftover .xsd files. Schema problems are gathered from all files before a single assertion,
 * so one failure reports every error at once.
 */
package com.elnovio.pl.system.exim;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.server.Version;

import gw.pl.util.FileUtil;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.xml.XMLConstants;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.FileUtils;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

@ServerTest
@ProductUnderTest(ProductType.ALL)
public class XSDGeneratorManagerFactoryTest extends TestBase
{
  private static File _outputDir;

  public XSDGeneratorManagerFactoryTest(String testName)
  {
      super(testName);
  }

  @Override
  protected void beforeClass() throws Exception {
    super.beforeClass();
    _outputDir = FileUtil.createTempDir("XSDGeneratorTest");
  }

  @Override
  protected void afterMethod(Throwable possibleException) throws Exception {
    // The try/finally makes the superclass teardown run even when emptying the directory throws,
    // so a cleanup failure does not skip the harness's own per-method cleanup.
    try {
      FileUtils.cleanDirectory(_outputDir);
    } finally {
      super.afterMethod(possibleException);
    }
  }

  @Override
  protected void afterClass() throws Exception {
    try {
      FileUtils.deleteDirectory(_outputDir);
    } finally {
      super.afterClass();
    }
  }

  public void testGeneratesValidXML()
      throws Exception
  {

    String appName = Version.getAppCode();
    XSDGeneratorManager manager = XSDGeneratorManagerFactory.createXSDGeneratorManager(
            appName,
            _outputDir.getCanonicalPath());
    manager.generateXSDFiles();

    // Only regular files whose names end in .xsd are counted; listFiles returns null if the
    // directory cannot be read, which the next assertion catches.
    File[] xsdFiles = _outputDir.listFiles(new FileFilter() {
      public boolean accept(File pathname) {
        return FileUtil.isFile(pathname) && pathname.getName().endsWith(".xsd");
      }
    });
    assertNotNull("Expected some .xsd files to be generated", xsdFiles);

    // Comparing as sets ignores file order but fails on any missing or extra name; with app code X
    // the expected set is X_entities.xsd, X_import.xsd and X_typelists.xsd.
    assertEquals(getExpectedXSDFiles(appName), ImmutableSet.copyOf(Lists.transform(Arrays.asList(xsdFiles), new Function<File, String>() {
      @Override
      public String apply(@Nullable File from) {
        return from.getName();
      }
    })));

    List<String> errors = new ArrayList<String>();
    List<String> warnings = new ArrayList<String>();

    for (final File xsdFile : xsdFiles)
    {
      // Errors and fatal errors both go to the list that fails the test, while warnings only
      // appear in the failure message; each entry is a newline followed by name#line: message.
      ErrorHandler errorHandler = new ErrorHandler() {
        public void warning(SAXParseException e) {
          warnings.add("\n" + xsdFile.getName() + "#" + e.getLineNumber() + ": " + e.getMessage());
        }

        public void error(SAXParseException e) {
          errors.add("\n" + xsdFile.getName() + "#" + e.getLineNumber() + ": " + e.getMessage());
        }

        public void fatalError(SAXParseException e) {
          errors.add("\n" + xsdFile.getName() + "#" + e.getLineNumber() + ": " + e.getMessage());
        }
      };

      // A fresh factory per file keeps each error handler tied to the file whose name it reports.
      SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      factory.setErrorHandler(errorHandler);
      factory.newSchema(xsdFile);

      //  Parse the .xsd (as XML) here, so that malformed XML is reported as an error.
      new PLXMLParser(new SimpleXMLNodeFactory()).parseFile(xsdFile);
    }

    assertTrue("Errors:" + errors + "\nWarnings" + warnings, errors.isEmpty());
  }

  private Set<String> getExpectedXSDFiles(String appName) {
    HashSet<String> xsds = Sets.newHashSet(
            appName + "_entities.xsd",
            appName + "_import.xsd",
            appName + "_typelists.xsd"
    );
    return xsds;
  }
}
