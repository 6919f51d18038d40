package com.elnovio.pl.performance.bcp;

/**
 * This is the fallback plugin if no specific plugin implementation is available
 * for the database in use. It does not provide any database specific diagnostics.
 */
class UnsupportedDbBcpDebugUtil implements DbBcpDebugUtil {

  @Override
  public String debugErrors(final String errorOutput) {
    // Returning null means there are no database-specific diagnostics for the given output.
    return null;
  }
}
