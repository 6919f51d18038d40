// Stand-in for the platform's foreign data wrappers that read the PostgreSQL server log; none when the server has none.
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

public enum FdwExtension {
  none, log_fdw
}
