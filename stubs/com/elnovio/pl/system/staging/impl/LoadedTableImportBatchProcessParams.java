// Stand-in for the platform's parameters of a table import batch process run on loaded staging tables.
package com.elnovio.pl.system.staging.impl;

import java.io.Serializable;

import typekey.LoadCommandType;

public class LoadedTableImportBatchProcessParams implements Serializable {
  private LoadCommandType _type;
  private boolean _clearErrorTable;
  private boolean _populateExclusionTable;
  private boolean _updateDBStatsWithEstimates;
  private boolean _allowRefsToExistingNonAdminRows;
  private int _numThreads = 1;
  private boolean _forceFail;

  public boolean isForceFail() {
    return _forceFail;
  }

  public LoadCommandType getType() {
    return _type;
  }

  public boolean isClearErrorTable() {
    return _clearErrorTable;
  }

  public int getNumThreads() {
    return _numThreads;
  }

  public static class Builder {
    private final LoadedTableImportBatchProcessParams _params = new LoadedTableImportBatchProcessParams();

    public Builder withType(LoadCommandType type) {
      _params._type = type;
      return this;
    }

    public Builder withClearErrorTable(boolean clearErrorTable) {
      _params._clearErrorTable = clearErrorTable;
      return this;
    }

    public Builder withPopulateExclusionTable(boolean populateExclusionTable) {
      _params._populateExclusionTable = populateExclusionTable;
      return this;
    }

    public Builder withUpdateDBStatsWithEstimates(boolean updateDBStatsWithEstimates) {
      _params._updateDBStatsWithEstimates = updateDBStatsWithEstimates;
      return this;
    }

    public Builder withAllowRefsToExistingNonAdminRows(boolean allowRefsToExistingNonAdminRows) {
      _params._allowRefsToExistingNonAdminRows = allowRefsToExistingNonAdminRows;
      return this;
    }

    public Builder withNumThreads(int numThreads) {
      _params._numThreads = numThreads;
      return this;
    }

    /** Makes the import fail on purpose (to test its failure handling). */
    public Builder forceFail() {
      _params._forceFail = true;
      return this;
    }

    public LoadedTableImportBatchProcessParams build() {
      return _params;
    }
  }
}
