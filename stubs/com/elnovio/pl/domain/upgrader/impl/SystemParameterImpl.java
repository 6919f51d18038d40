// Stand-in for the platform's system parameters kept in the table <app code>_systemparameter (name, value).
package com.elnovio.pl.domain.upgrader.impl;

import com.elnovio.pl.system.database.schema.SchemaConstants;

public class SystemParameterImpl {
  /** The statement that sets the parameter; the name and value are SQL string literals. */
  public static String getSQLForUpdatingSystemParameter(String name, String value) {
    return "UPDATE " + SchemaConstants.getConstants().getTablePrefix() + "_systemparameter SET value = " + literal(value)
            + " WHERE name = " + literal(name);
  }

  private static String literal(String value) {
    return "'" + value.replace("'", "''") + "'";
  }
}
