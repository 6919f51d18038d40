// Stand-in for the platform's zone of the zone configuration: its code, data file column and matching settings.
package com.elnovio.pl.domain.geodata.zone.config;

import gw.xml.parser2.BaseAbstractNode;

public class Zone extends BaseAbstractNode {
  private String _code;
  private String _fileColumn;
  private String _regionMatchOrder;
  private int _granularity;
  private boolean _unique;
  private boolean _orgZone;

  public String getCode() {
    return _code;
  }

  public void setCode(String code) {
    _code = code;
  }

  public String getFileColumn() {
    return _fileColumn;
  }

  public void setFileColumn(String fileColumn) {
    _fileColumn = fileColumn;
  }

  public String getRegionMatchOrder() {
    return _regionMatchOrder;
  }

  public void setRegionMatchOrder(String regionMatchOrder) {
    _regionMatchOrder = regionMatchOrder;
  }

  public int getGranularity() {
    return _granularity;
  }

  public void setGranularity(int granularity) {
    _granularity = granularity;
  }

  public boolean isUnique() {
    return _unique;
  }

  public void setUnique(boolean unique) {
    _unique = unique;
  }

  public boolean isOrgZone() {
    return _orgZone;
  }

  public void setOrgZone(boolean orgZone) {
    _orgZone = orgZone;
  }
}
