/*
 * Turns a parsed request parameter map into HTML output for one kind of datagen job, driving the
 * single runner it owns. With no parameters it prints help and a link to the latest job. With an
 * id it reports that job's status; otherwise it copies the parameters into Properties, lets
 * subclasses adjust or check them, and starts a new background job. Subclasses supply the runner,
 * the action value used in links, the help text and the page title.
 */
package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.pl.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Base for request processors that start and monitor {@link AbstractDatagenJobRunner} jobs.
 */
abstract class AbstractDatagenRequestProcessor {

  protected static final String HTML_FOOTER = "  </body>\n</html>\n";
  
  /** Runs the datagen job. */
  protected AbstractDatagenJobRunner _runner = createRunner();
  
  /** Base constructor, does nothing */
  protected AbstractDatagenRequestProcessor(){}
  
  /**
   * Called from the base field initializer while the base part is being built, so an override runs
   * before the subclass's own fields are set and must not depend on them.
   */
  protected abstract AbstractDatagenJobRunner createRunner();
  
  /** Param value for requestedaction to signal this servlet. */
  protected abstract String getActionParam();
  
  /** Returns the help text for this processor */
  protected abstract String getHelp();
  
  protected final String getHtmlHeader() {
    return "<html>\n  <head>\n    <title>" 
        + getServletTitle() 
        + "</title>\n    <meta http-equiv=\"Cache-Control\" content=\"no-cache\">\n" + 
          "    <meta http-equiv=\"Pragma\" content=\"no-cache\">\n" +
          "    <meta http-equiv=\"Expires\" content=\"0\">\n  </head>\n  <body>";
  }
  
  /** Returns the title to set in the proper servlet. */
  protected abstract String getServletTitle();

  /**
   * The footer, flush and close happen in the finally block, so the page is ended even when help
   * output or a status lookup throws.
   */
  public void processRequest(Map params, PrintWriter writer, String requestServletPath) {

    // in-process requests can occur before elnovio is fully initialized
    InitTab.getInstance().waitForElnovioStartupRunLevel(); 
    
    try {
      if (params.isEmpty()) {
        //show help
        writer.print(getHelp());
        if (_runner.getId() != null) {
          printJobLink(writer, requestServletPath, _runner.getId(), "Most Recent Job Status");
        }
      }
      else {
        try {
          Properties props;
          String id = (String) params.get("id");
          // An id request never starts a job; getJobStatus throws when no job exists or the id is
          // not the current one, and that lands in the catch below as an ERROR page.
          if (id != null) {
            int status = _runner.getJobStatus(id);
            if (status == AbstractDatagenJobRunner.RUNNING) {
              writer.println("RUNNING: " + id);
              printRefreshLink(writer, requestServletPath, id);
            }
            else if (status == AbstractDatagenJobRunner.DONE) {
              writer.println("DONE: " + id + " - " + _runner.getDescription());
            }
            else {
              writer.println("ERROR: " + id);
              printStackTrace(writer, _runner.getError());
            }
          }
          else {
            // default the properties so ppl don't have to always enter defaults
            props = processParameters(params);
            // newJob throws IllegalStateException while the previous job is alive, so only one job
            // per processor runs at a time; the returned id is what later status requests pass
            // back.
            String newId = _runner.newJob(props);
            writer.println("STARTED: " + newId);
            printRefreshLink(writer, requestServletPath, newId);
          }
        }
        catch (Throwable t) {
          // Catching Throwable means any failure, including a missing units parameter rejected in
          // processParameters, is shown on the page instead of escaping the request.
          writer.print("ERROR: ");
          printStackTrace(writer, t);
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
    
  // subclasses can override to add more cleanup when needed
  protected void postProcessParameters(Properties dataGenProps) throws IOException {
    
  }
  
  /**
   * Each map value becomes a string property under the same key; the hook runs last so it sees
   * every request value.
   */
  protected Properties processParameters(Map params) throws IOException {
    Properties dataGenProps = new Properties();
    for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();) {
      String key = (String) iterator.next();
      String value = (String) params.get(key);
      dataGenProps.setProperty(key, value);
    }
    
    postProcessParameters(dataGenProps);
    
    return dataGenProps;
  }
  
  private void printJobLink(PrintWriter out, String requestServletPath, String id, String label) {
    // For a servlet path "/perfdatagen" the href starts "perfdatagen?requestedaction=", followed
    // by the action value and "&id=" with the job id, relative to the current page.
    String servletName = StringUtil.removeStartChars(requestServletPath, "/");        

    out.println(" <a href=\"" + servletName + "?" + PerfDataGenServletHelper.ACTION +
        "=" + getActionParam() + "&id=" + id + "\">" + label + "</a>");
  }
  
  private void printRefreshLink(PrintWriter out, String requestServletPath, String id) {
    String label = "(Refresh)";
    printJobLink(out, requestServletPath, id, label);      
  }
  
  private void printStackTrace(PrintWriter writer, Throwable error) {
    writer.println("<pre>");
    StringWriter trace = new StringWriter();
    error.printStackTrace(new PrintWriter(trace));
    // Ampersands are escaped first so the entities produced for angle brackets are not escaped a
    // second time.
    writer.print(trace.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    writer.println("</pre>");
  }
}
