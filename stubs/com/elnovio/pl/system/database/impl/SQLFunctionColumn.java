// Stand-in for the platform's query column computed by an SQL function.
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.SQLFunction;

public interface SQLFunctionColumn {
  SQLFunction getFunction();
}
