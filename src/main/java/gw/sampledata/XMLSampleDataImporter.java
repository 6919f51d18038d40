package gw.sampledata;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.ImportResults;
import com.elnovio.pl.system.exim.PublicIdFinderImpl;
import com.elnovio.pl.system.exim.XMLImporter;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Loads sample data XML into a caller-supplied bundle and reports import failures as
 * user-displayable errors.
 */
@PublishInGosu
public class XMLSampleDataImporter {

  /**
   * Imports the data for the sample data set.  This method will load in data from a sample data XML file.
   * 
   * @param file file
   * @param bundle The bundle to put the created objects in.
   * @throws FileNotFoundException 
   */
  public static void importFromFile(File file, Bundle bundle) throws FileNotFoundException {
    XMLImporter importer = PLDependencies.getXmlImporter();

    Reader reader = null;
    try {
      reader = FileUtil.getFileReader(file);
      // The cast requires that the bundle be an EntityBundleImpl; any other Bundle fails with
      // ClassCastException.
      ImportResults results = importer.importXML((EntityBundleImpl) bundle, reader, new PublicIdFinderImpl());
      // A null result is taken to mean the file held nothing importable.
      if (results == null) {
        throw new UserDisplayableException(DisplayKey.get("Java.SampleData.XmlImport.NoDataFound", file.getAbsolutePath()));
      } else if (results.getErrorLog().length > 0) {
        // The leading newline puts the first logged error on its own line in the displayed
        // message.
        String errorString = "\n" + StringUtils.join(results.getErrorLog(), "\n");
        throw new UserDisplayableException(DisplayKey.get("Java.SampleData.XmlImport.Errors", errorString));
      }
    } finally {
      // Runs even when an import error is thrown; a null reader from a failed open is tolerated.
      IOUtils.closeQuietly(reader);
    }
    
  }  
  
}
