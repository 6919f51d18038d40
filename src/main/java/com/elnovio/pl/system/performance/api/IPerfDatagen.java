package com.elnovio.pl.system.performance.api;

/** 
 * this interface contains the list of parameters allowable for generating data via
 * perf harness or even the server.
 */
public interface IPerfDatagen {

  // url usage : http://localhost:8076/cc/perfdatagen?units=9000&dir=c:/perf
  // or : localhost:8076/cc/perfdatagen?params=file://c:/params.properties
  // or daemon -v perfdatagen action:replicate srcDir:nm1600 destDir:c:/data/replicate replicationCount:11 startingChunk:1 
  public static final String UNITS_PARAM_NAME = "units";
  /**
   * Request parameter names. All values arrive as strings, so every default below is also kept as
   * a String.
   */
  public static final String PREV_UNITS_PARAM_NAME = "prev";
  public static final String DIR_PARAM_NAME = "dir";
  public static final String STARTING_USER_ID_PARAM_NAME = "startinguserid";
  public static final String STARTING_PRODUCT_ID_PARAM_NAME = "startingproductid";
  public static final String STAGING_PARAM_NAME = "staging";
  public static final String GEN_USERS_PARAM_NAME = "shouldGenUsers";
  
  public static final String GEN_USERS_DEFAULT = "true";
  
  /**
   * These are longs because both defaults exceed Integer.MAX_VALUE, e.g. 7000000000 > 2147483647.
   */
  public static final long STARTING_USER_ID_NUMBER = 7000000000L;
  public static final String STARTING_USER_ID_DEFAULT = Long.toString(STARTING_USER_ID_NUMBER);
  public static final long STARTING_PRODUCT_ID_NUMBER = 8000000000L;
  public static final String STARTING_PRODUCT_ID_DEFAULT = Long.toString(STARTING_PRODUCT_ID_NUMBER);

  public static final String STAGING_DEFAULT = "false";
  /**
   * PARAMS_FILE_LOC names the parameter that holds the URL of a properties file. That file's
   * entries are loaded over the request parameters.
   */
  public static final String SEED = "seed"; 
  public static final String PARAMS_FILE_LOC = "params";  
}
