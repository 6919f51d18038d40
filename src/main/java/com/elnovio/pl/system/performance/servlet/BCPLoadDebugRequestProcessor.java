/*
 * Serves the "bcploaddebug" action by pairing the shared request flow with a runner that scans
 * load log files for errors; one lazily created instance is shared.
 */
package com.elnovio.pl.system.performance.servlet;

public class BCPLoadDebugRequestProcessor extends AbstractDatagenRequestProcessor {
  
  private static BCPLoadDebugRequestProcessor INSTANCE = null;
  
  /**
   * Synchronized so concurrent first calls cannot create two instances, each with its own runner.
   */
  public static synchronized BCPLoadDebugRequestProcessor getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new BCPLoadDebugRequestProcessor();    
    }
    return INSTANCE;
  }
  
  // create an Orcale specific DatagenRunner. 
  protected AbstractDatagenJobRunner createRunner() {      
      return new BCPLoadDebugJobRunner();
  }

  protected String getActionParam(){
    return "bcploaddebug"; 
  }
  
  protected String getHelp() {
    return  "<pre>\nERROR: Use the following parameters:\n" + 
           "  bcploaddebug              - The directory containing the log files\n" + 
           "</pre>" ;
 }
  
  protected String getServletTitle() {
    return "BCP Load Debug Servlet";
  }
}
