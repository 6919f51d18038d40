/*
 * Drives an end-to-end round trip of the admin data set for tests: export the current database to
 * XML, reset the database to its default data, then import that XML back and commit it. A user
 * with credential name admin marks whether the data is present: it must exist before export, be
 * gone after the reset, stay gone until the import bundle commits, and exist again afterwards. The
 * Kanji variant adds a field check on the Admin user contact before the export and after the
 * import. Each helper asserts its own postcondition, so a failure points at the step that broke.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.User;
import entity.UserContact;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;
import gw.testharness.DatabaseTestUtil;

import java.io.File;
import java.io.FileNotFoundException;

import junit.framework.Assert;

import net.sf.cotta.TFileFactory;

import org.fest.assertions.Assertions;

public class AdminExportImportEndToEndTestHelper {
  /*
   * Exports an xml file to tempDir/admin.xml
   * Then resets the database restoring it to the default data set
   * Then it imports the xml file just created
   * Asserting that the data we just imported is what we expect.
   */
  public static void doEndToEndExportAndImport(File tempDir) throws Exception {
    // The export writes into tempDir, and this path is only read afterwards, for the size log and
    // as the import source, so both must name the same file.
    File admin_xml = new File(tempDir, "admin.xml");
    exportToXml(tempDir, admin_xml);
    dropSampleData();
    importFromXml(admin_xml);
  }

  /*
   * Same as doEndToEndExportAndImport, additionally asserting that the Kanji name fields
   * are present before the export and after the import.
   */
  public static void doEndToEndExportAndImportIncludingKanjiData(File tempDir) throws Exception {
    File admin_xml = new File(tempDir, "admin.xml");
    exportToXml(tempDir, admin_xml);
    // Checked after the export but before the reset, so the values being round-tripped are known
    // to be present in the source data.
    assertKanjiFieldIn();
    dropSampleData();
    importFromXml(admin_xml);
    assertKanjiFieldIn();
  }

  private static void exportToXml(File tempDir, File admin_xml) throws Exception {
    LoggerCategory.TEST.info("we have sample data - exporting to xml");
    // Guards the precondition: without an admin user before export, the later presence checks
    // could not tell imported data from missing data.
    assertSampleDataIn();

    ExportDataSet exportDataSet = PLDependencies.getExportDataSetFactory().getExportDataSet("admin");
    XMLExport.exportXmlToFile(exportDataSet, TFileFactory.directoryFromJavaFile(tempDir), null);
    // Shifting right by 10 divides the byte count by 1024 and truncates, so 5000 bytes logs as 4
    // KB; File.length() gives 0 when the file does not exist.
    LoggerCategory.TEST.info("exported xml has size " + (admin_xml.length() >> 10) + " KB");
  }

  private static void dropSampleData() throws Exception {
    LoggerCategory.TEST.info("dropping the sample data - restoring to default data set");
    DatabaseTestUtil.resetDatabase();
    assertSampleDataOut();
  }

  private static void importFromXml(File admin_xml) throws FileNotFoundException {
    LoggerCategory.TEST.info("importing the previously exported xml so that we once again have sample data");
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.getCommitOptions().setAllowReadOnlyBeanChanges(true);
    final ImportResults results = XMLImport.importXML(bundle, FileUtil.getFileReader(admin_xml), new PublicIdFinderImpl());

    Assertions.assertThat(results.getErrorLog()).isEmpty();
    assertSampleDataOut();//shouldn't be in yet, bundle not committed

    // The imported data becomes visible to the finder used by assertSampleDataIn only after this
    // commit.
    bundle.commit();

    assertSampleDataIn();
  }

  private static User getAdminUser() {
    return PLDependencies.getUserFinder().findByCredentialName("admin");
  }

  private static void assertSampleDataIn() {
    Assert.assertNotNull(getAdminUser());
  }

  private static void assertSampleDataOut() {
    Assert.assertNull(getAdminUser());
  }

  private static void assertKanjiFieldIn() {
    final UserContact adminUser = getCurrentUserContact();
    // Compares the stored Kanji fields against fixed expected strings; the same values must hold
    // both before the export and after the import.
    Assert.assertEquals( adminUser.getFieldValue("FirstNameKanji"),"\u624D\u8C37" ) ;
    Assert.assertEquals( adminUser.getFieldValue("LastNameKanji"),"\u6885\u592A\u90CE" ) ;
  }

  private static UserContact getCurrentUserContact() {
    final Query<UserContact> userContactQuery = new Query<UserContact>(UserContact.TYPE.get());
    // Takes the first UserContact whose last name is Admin; if several match, which one is
    // returned depends on the query's result order.
    final UserContact currentUserContact = userContactQuery.compare(UserContact.LASTNAME_PROP.get(), Relop.Equals, "Admin").select().getFirstResult();
    return currentUserContact;
  }

}
