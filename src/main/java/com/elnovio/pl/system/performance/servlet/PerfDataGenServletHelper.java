/*
 * Handles an HTTP GET for the datagen page. It writes no-cache headers and the page header,
 * reduces the request parameters to one value each, removes "requestedaction" and hands the rest
 * to the processor whose action value matches. The three processors are shared static instances,
 * so each job's state survives between requests; with no match it lists the accepted action
 * values.
 */
package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.system.util.DateTimeUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class contains most of the logic needed by the URL server side call for generating perf data.
 */

public class PerfDataGenServletHelper {

  /**
   * the parameter name to set which perf datagen processor you want to operate with.
   */
  public static final String ACTION = "requestedaction";

  private static final String HTML_HEADER = "<html>\n  <head>\n    <title>Performance Data Generation Servlet</title>\n" + 
          "    <meta http-equiv=\"Cache-Control\" content=\"no-cache\">\n" +
          "    <meta http-equiv=\"Pragma\" content=\"no-cache\">\n" +
          "    <meta http-equiv=\"Expires\" content=\"0\">\n  </head>\n  <body>";  
  private static final String HTML_FOOTER = "  </body>\n</html>\n";    

  /**
   * Built once at class load from each processor's shared instance; adding a processor here also
   * makes its action value appear in the error listing.
   */
  private static AbstractDatagenRequestProcessor[] processors = {
    InitialDatagenRequestProcessor.getInstance(),
    BCPReplicateRequestProcessor.getInstance(),
    BCPLoadDebugRequestProcessor.getInstance()
  };

  public static void doGet(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {    
            
    PrintWriter writer = response.getWriter();    
            
    try {                  
      // set the HTTP headers to turn off any browser caching      
      response.setContentType("text/html");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Cache-Control", "no-store");
      response.addHeader("Cache-Control", "no-cache");
      writer.print(HTML_HEADER);      
      
      Map<String,String> map = getUsefulParameterMap(request.getParameterMap());
      // Removing the action key leaves an empty map when nothing else was sent, which makes the
      // chosen processor show its help; an absent action gives null, which matches no processor.
      String actionParam = map.remove(ACTION);      
      
      boolean processed = false;
      for (AbstractDatagenRequestProcessor processor : processors) {
        // The loop does not stop at the first match; with distinct action values at most one
        // processor runs.
        if (processor.getActionParam().equals(actionParam)) {
          processor.processRequest(map,writer,request.getServletPath());
          processed = true;               
        }
      }
      
      if (!processed) {
        writer.print("You did not specify a correct value for the parameter 'requestedaction'.  Permissible values are ");        
        for (AbstractDatagenRequestProcessor processor : processors) {          
          writer.print(processor.getActionParam() + " ");
        }
      }      
    }
    finally {      
      writer.print("<p><small>Current time is " + DateTimeUtil.getNow() + "</small>");
      writer.print(HTML_FOOTER);
      writer.flush();
      writer.close();
    }
  }

  /**
   * Keeps only the first value of each parameter and drops any with no values, so units=5&units=9
   * yields "5".
   */
  private static Map<String,String> getUsefulParameterMap(Map<String,String[] > parameterMap) {
    Map<String,String> usefulMap = new HashMap<String,String>(parameterMap.size());
    for (String key : parameterMap.keySet()) {
      String[] values = parameterMap.get(key);
      if (values != null && values.length > 0) {
        usefulMap.put(key,values[0]);
      }
    }
    return usefulMap;
  }
}
