// Stand-in for the platform's helper of zone data imports: an application supports zone data when its configuration
// has zone data files (config/geodata, see ConfigFileAccess); the stand-in application has none.
package gw.api.webservice.zone;

import com.elnovio.modules.ConfigFileAccess;

public class ZoneImportHelper {
  public static boolean appSupportsZoneData() {
    ConfigFileAccess.initIfNecessary();
    java.io.File[] files = ConfigFileAccess.INSTANCE.get().getFile("geodata").listFiles();
    return files != null && files.length > 0;
  }

  /** Loads zone data (one line per location) into the staging tables, and on into the tables unless isStaging; the
   * stand-in application has no zone tables, so the lines are counted and not stored. Gives the number of lines. */
  public static int importZoneData(typekey.Country country, String zoneData, boolean isStaging, boolean clearStaging)
      throws gw.api.webservice.exception.SOAPException {
    if (clearStaging) {
      clearStagingTables(country.getCode());
    }
    return importToStaging(country.getCode(), zoneData, true);
  }

  public static void clearStagingTables(String countryCode) {
  }

  public static void clearProductionTables(String countryCode) {
  }

  /** Gives the number of data lines (lines that are not empty). */
  public static int importToStaging(String countryCode, String zoneData, boolean replaceExisting)
      throws gw.api.webservice.exception.SOAPException {
    if (zoneData == null) {
      throw new gw.api.webservice.exception.SOAPException("No zone data for " + countryCode);
    }
    int lines = 0;
    for (String line : zoneData.split("\r?\n")) {
      if (!line.trim().isEmpty()) {
        lines++;
      }
    }
    return lines;
  }
}
