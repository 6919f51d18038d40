package gw.api.webservice.zone;

import gw.api.webservice.exception.SOAPException;

import typekey.Country;

/**
 * Utility functions to support writing tests for ZoneImport webservices.
 */
public class ZoneImportTestUtil {
  public static int importZoneData(Country country, String zoneData, boolean isStaging, boolean clearStaging) throws SOAPException {
    // Thin delegate that exposes the helper to tests.
    return ZoneImportHelper.importZoneData(country, zoneData, isStaging, clearStaging);
  }
}
