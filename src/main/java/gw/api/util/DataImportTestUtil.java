/*
 * Loads zone data for a country into the database for tests. The country's staging tables are
 * cleared and filled from text content, its production tables are cleared, and a single-threaded
 * table import batch then moves the rows into production. Any failure is raised as a
 * SOAPException, and any counted load errors are raised as an IllegalArgumentException that lists
 * every LoadError row. On success the zone cache is flushed so that later lookups see the new
 * zones.
 */
package gw.api.util;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.TableImportBatchProcess;

import entity.LoadError;

import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.api.webservice.tableImport.TableImportImpl;
import gw.api.webservice.tableImport.TableImportResult;
import gw.api.webservice.zone.ZoneImportHelper;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import typekey.Country;
import typekey.LoadCommandType;

public class DataImportTestUtil {
  public static void importZonesFromFileUnderGeodata(String countryCode, String fileUnderGeodata) throws IOException, InterruptedException {
    File file = getFileUnderGeodata(fileUnderGeodata);

    importZonesFromData(countryCode, FileUtil.readFile(file));
  }

  private static File getFileUnderGeodata(String fileUnderGeodata) {
    return PLConfigResourceKeys.GEODATA_DIR.getDir().getFile(fileUnderGeodata);
  }

  private static String generateMessage(TableImportResult result) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("Cannot load data ");
    buffer.append(" with \")");
    buffer.append(result.getNumErrors()).append(" error");
    // Pluralizes the count, so 1 gives "1 error" and 3 gives "3 errors"; 0 never reaches this
    // point because checkResults throws only when the count is non-zero.
    if (result.getNumErrors() > 1) {
      buffer.append("s");
    }
    buffer.append("(").append(result.getLoadCommandID()).append(":").append(result.getStrErrorMessage()).append("):");
    appendLoadErrors(buffer);

    return buffer.toString();
  }

  private static void appendLoadErrors(StringBuilder buffer) {
    // Queries every LoadError row in the table, not only the rows from this import, because the
    // error table is not cleared before the run.
    Query query = new QueryImpl(LoadError.TYPE.get());
    for (Object row : query.getProcessor()) {
      LoadError error = (LoadError) row;
      buffer.append("\n  ").append(error.getTableName()).append(":").append(error.getErrorMessage());
      buffer.append("\n    ").append(error.getQuery());
    }
  }

  public static void clearErrors() throws SOAPServerException {
    new TableImportImpl().clearErrorTable();
  }

  public static void importZonesFromData(String countryCode, String zoneDataContent) throws SOAPException, InterruptedException {
    loadToStaging(countryCode, zoneDataContent);

    // The process is limited to one thread and leaves the error table alone, so the LoadError rows
    // listed by generateMessage remain readable afterwards.
    Serializable[] args = {new LoadedTableImportBatchProcessParams.Builder()
        .withType(LoadCommandType.TC_ZONESOURCELOADED)
        .withClearErrorTable(false)
        .withPopulateExclusionTable(false)
        .withUpdateDBStatsWithEstimates(false)
        .withAllowRefsToExistingNonAdminRows(false)
        .withNumThreads(1)
        .build()
    };
    TableImportBatchProcess importBatchProcess = new TableImportBatchProcess(args);

    try {
      importBatchProcess.run();
    } catch (SOAPException ex) {
      throw ex;
    } catch (Exception ex) {
      if (ex instanceof ConvertToSOAPException) {
        throw ((ConvertToSOAPException) ex).convertToSOAPException();
      } else {
        throw new SOAPException(ex.getMessage()).withCause(ex);
      }
    }

    TableImportResult result = new TableImportResult(importBatchProcess.getOperationsFailed(), importBatchProcess.getReturnValue());
    // Checked before the cache flush, so a failed import throws and leaves the zone cache
    // untouched.
    checkResults(result);

    flushZoneCache();
  }

  public static void flushZoneCache() {
    PLDependencies.getZoneCache().flushCachesForTest();
  }

  private static void loadToStaging(String countryCode, String zoneDataContent) throws SOAPException {
    // Staging is cleared before it is filled so that old rows do not mix with the new ones, and
    // production is cleared so the import starts from an empty table for this country.
    ZoneImportHelper.clearStagingTables(countryCode);
    ZoneImportHelper.importToStaging(countryCode, zoneDataContent, true);
    ZoneImportHelper.clearProductionTables(countryCode);
  }

  private static void checkResults(TableImportResult result) {
    if (result.getNumErrors() != 0) {
      throw new IllegalArgumentException(generateMessage(result));
    }
  }

  public static void importZoneData() throws IOException, InterruptedException {
    // Each configured country is imported in turn, and the first failure stops the loop.
    for (Country country : PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined()) {
      importZoneData(country.getCode());
    }
  }

  public static void importZoneData(String countryCode) throws IOException, InterruptedException {
    // For a country code "US" the file looked for is "Test-US-Locations.txt" under the geodata
    // directory.
    File file = getFileUnderGeodata("Test-" + countryCode + "-Locations.txt");

    // A country with no test file is skipped without logging or error.
    if (file.exists()) {
      PLLoggerCategory.TEST.info("Loading zone data from " + file.getAbsolutePath());
      importZonesFromData(countryCode, FileUtil.getContent(file));
    }
  }
}
