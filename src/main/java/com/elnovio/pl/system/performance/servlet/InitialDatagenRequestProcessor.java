/*
 * Serves the "initialdatagen" action, which starts a performance data generation job and reports
 * its status. Its parameter step either loads all settings from a properties file named by the
 * "params" URL or, without one, fills defaults for the optional settings; both paths require
 * "units". The resulting Properties go to the job runner unchanged.
 */
package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.system.performance.api.IPerfDatagen;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class InitialDatagenRequestProcessor extends AbstractDatagenRequestProcessor
    implements IPerfDatagen
{
  private static InitialDatagenRequestProcessor INSTANCE = null;
  
  public static synchronized InitialDatagenRequestProcessor getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new InitialDatagenRequestProcessor();    
    }
    return INSTANCE;
  }
  
  public String getActionParam(){
    return "initialdatagen";
  } 
  
  protected AbstractDatagenJobRunner createRunner() {      
    return new InitialDatagenJobRunner();
  }
  
  /**
   * Returned for a request with no parameters besides the action; "id" requests are answered by
   * the base class before parameter processing runs.
   */
  protected String getHelp() {
    return  "<pre>\nERROR: Use the following parameters:\n" + 
            "  id                - get status of an existing datagen job\n" + 
            "  units             - number of units to generate (required)\n" +            
            "  staging           - if 'true' use staging tables [default = 'false']\n" +
            "  dir               - location of bcp files, replace '\\' with '.'\n" +
            "                      (generates directly to tables if no dir specified)\n" +
            "  startinguserid    - starting id for user tables (bcp only) [default = 1000]\n" +
            "  startingproductid - starting id for product tables, e.g claims, policies (bcp only) [default = 10000]\n" +
            "\nExample: http://localhost:8080/cc/perfdatagen?units=10000&users=1000&dir=c:/bcp\n" +
            "\nalternatively:\n"  +
            "  id                - get status of an existing datagen job\n" + 
            "  units             - number of units to generate (required)\n" +            
            "  staging           - if 'true' use staging tables [default = 'false']\n" +
            "  dir               - location of bcp files, replace '\\' with '.'\n" +
            "                      (generates directly to tables if no dir specified)\n" +
            "  params            - url of location parameters i.e. file://datagen.properties\n" +  
            "</pre>" ;
  }
  
  protected String getServletTitle() {
    return "Performance Data Generation Servlet";
  }
  
  /**
   * Throwing here stops the job from starting; the base request flow prints the exception on the
   * page.
   */
  protected void postProcessParameters(Properties props) throws IOException {
    //load properties from a properties file OR
    //default some properties so ppl don't have to always enter defaults
    
    if (props.containsKey(PARAMS_FILE_LOC)) {
      URL url = new URL(props.getProperty("params"));
      // Values loaded from the file replace request values with the same keys, while other request
      // values stay, so "units" may come from either source.
      props.load(url.openStream());

      // Unlike the other branch, no defaults are filled here; optional settings missing from both
      // sources stay absent.
      if (!props.containsKey(UNITS_PARAM_NAME)) {
        throw new IllegalArgumentException("Must define '" + UNITS_PARAM_NAME + "'");
      }
    }
    else {
      if (!props.containsKey(UNITS_PARAM_NAME)) {
        throw new IllegalArgumentException("Must define '" + UNITS_PARAM_NAME + "'");
      }

      // Each line keeps a supplied value and otherwise writes the default, so a request with only
      // units=500 ends with startinguserid 7000000000, startingproductid 8000000000, staging
      // "false" and shouldGenUsers "true".
      props.setProperty(STARTING_USER_ID_PARAM_NAME, props.getProperty(STARTING_USER_ID_PARAM_NAME, STARTING_USER_ID_DEFAULT));
      props.setProperty(STARTING_PRODUCT_ID_PARAM_NAME, props.getProperty(STARTING_PRODUCT_ID_PARAM_NAME, STARTING_PRODUCT_ID_DEFAULT));
      props.setProperty(STAGING_PARAM_NAME, props.getProperty(STAGING_PARAM_NAME, STAGING_DEFAULT));      
      props.setProperty(GEN_USERS_PARAM_NAME, props.getProperty(GEN_USERS_PARAM_NAME, GEN_USERS_DEFAULT ));                
    }
  }

}
