/*
 * Holds the fixed option values the BCP load tests pass on the command line; DB_TYPE is matched
 * case-insensitively by BCPLoadMain, and OBJECT_TO_REPLICATE picks the users directory.
 */
package com.elnovio.commons.performance.bcp;

public interface BCPLoadMainTestConstants {
  String PRODUCT_CODE      = "px";
  String APP_SERVER_URL    = "http://appserver.example:8080/gw-ph";
  String SID               = "ClaimCtr";
  String BCP_DIR           = "/net/datahost/raid/datagen/bcp/123456/n100";
  String ORA_HOME          = "/usr/oracle/foo";
  String ORA_VERSION       = "10.2.0.b";
  String NUM_LOAD_THREADS  = "1";
  String DB_TYPE           = "Oracle";
  String DB_CONNECT_STRING = "dbuser/dbpassword";
  String OBJECT_TO_REPLICATE = "users";
  String NUM_REPLICATIONS    = "1";
  String JOB_PROPS           = "foo";

}
