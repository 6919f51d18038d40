package com.elnovio.pl.performance.bcp;

public class ColumnTypeEffDatedFK extends ColumnTypeFK {
  /**
   * The refto string is checked against the same table-name pattern that ColumnTypeFK uses.
   */
  public ColumnTypeEffDatedFK(final String refto) {
    // Match super's constructor so that the regex works its magic
    super(refto);
  }
}
