// Stand-in for the platform's zones of one country in the zone configuration, with the file of their data.
package com.elnovio.pl.domain.geodata.zone.config;

import gw.xml.parser2.BaseAbstractNode;

public class Zones extends BaseAbstractNode {
  private String _countryCode;
  private String _dataFile;

  public String getCountryCode() {
    return _countryCode;
  }

  public void setCountryCode(String countryCode) {
    _countryCode = countryCode;
  }

  public String getDataFile() {
    return _dataFile;
  }

  public void setDataFile(String dataFile) {
    _dataFile = dataFile;
  }
}
