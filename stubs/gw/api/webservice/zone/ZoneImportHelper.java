// Stand-in for the platform's helper of zone data imports: an application supports zone data when its configuration
// has zone data files (config/geodata, see ConfigFileAccess); the stand-in application has none, and its data model
// has no zone tables to import into.
package gw.api.webservice.zone;

import com.elnovio.modules.ConfigFileAccess;

import gw.api.webservice.exception.SOAPException;

import typekey.Country;

public class ZoneImportHelper {
  public static boolean appSupportsZoneData() {
    ConfigFileAccess.initIfNecessary();
    java.io.File[] files = ConfigFileAccess.INSTANCE.get().getFile("geodata").listFiles();
    return files != null && files.length > 0;
  }

  public static int importZoneData(Country country, String zoneData, boolean isStaging, boolean clearStaging) throws SOAPException {
    // Every call throws IllegalStateException, where the platform's helper imports the zone data.
    throw noZoneTables();
  }

  public static void clearStagingTables(String countryCode) throws SOAPException {
    throw noZoneTables();
  }

  public static void importToStaging(String countryCode, String zoneData, boolean clearStaging) throws SOAPException {
    throw noZoneTables();
  }

  public static void clearProductionTables(String countryCode) throws SOAPException {
    throw noZoneTables();
  }

  private static IllegalStateException noZoneTables() {
    return new IllegalStateException("The stand-in application's data model has no zone tables");
  }
}
