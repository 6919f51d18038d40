// Stand-in for the platform's Oracle DDL.
package com.elnovio.pl.system.database.support;

public class OracleDdlSupport {
  public String getDropFunctionSQL(String functionName) {
    return "DROP FUNCTION " + functionName;
  }

  public String getDropJavaSourceSQL(String sourceName) {
    return "DROP JAVA SOURCE \"" + sourceName + "\"";
  }
}
