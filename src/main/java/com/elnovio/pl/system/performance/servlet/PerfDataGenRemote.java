/*
 * Command-line client that starts an initial datagen job over HTTP and waits for it. It sends one
 * request with the unit count and reads the job id from the "STARTED" reply. It then polls the
 * status once a second until the reply no longer says RUNNING, and prints either the elapsed time
 * or the error text.
 */
package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.system.performance.api.IPerfDatagen;

import gw.pl.util.FileUtil;

import java.io.IOException;
import java.net.URL;

/** Helper class for launching datagen from separate process */
public class PerfDataGenRemote {
  public static void main(String[] args) {
    if (args.length != 2) {
      System.out.println("Requires 2 args: serverUrl numUnits, e.g \"localhost:8080/cc 100\"");
    }
    else {
      try {
        long startTime = System.currentTimeMillis();
        String serverUrl = args[0];
        int numUnits = Integer.parseInt(args[1]);
        System.out.println("Generating " + numUnits + " units on " + serverUrl);
        // Only the action and units are sent, so the server fills every other setting with its
        // defaults.
        String url = "http://" + serverUrl +  "/perfdatagen?" + PerfDataGenServletHelper.ACTION + "=initialdatagen&" + IPerfDatagen.UNITS_PARAM_NAME + "=" + numUnits;
        String result = getText(url);
        if (result.startsWith("STARTED")) {
          // The stripped reply begins like "STARTED: 12345", so splitting on whitespace puts the
          // id at index 1.
          String jobIdStr = result.split("\\s+")[1];
          long jobId = Long.parseLong(jobIdStr);
          System.out.println("Job " + jobId + " started");
          while (true) {
            
            try {
              Thread.sleep(1000);
            }
            catch (InterruptedException e) {
              // ignore
            }
            url = "http://" + serverUrl + "/perfdatagen?" + PerfDataGenServletHelper.ACTION + "=initialdatagen&id=" + jobId;
            result = getText(url);
            if (result.startsWith("RUNNING")) {
              System.out.print(".");
            }
            else {
              break;
            }
          }
          
          if (result.startsWith("DONE")) {
            long endTime = System.currentTimeMillis();
            // Integer division truncates, so 125900 ms prints as 125 seconds, measured from before
            // the first request.
            int secs = (int)((endTime - startTime) / 1000);
            System.out.println("\nOK: Job completed in " + secs + " seconds");
          }
          else {
            System.out.println("\nERROR:\n" + result);
          }
        }
        else {
          System.out.println("\nERROR:\n" + result);        
        }
      } 
      catch (IOException e) {
        System.out.println("\nERROR:\n");
        e.printStackTrace();
      }
    }
  }

  /** The text of the servlet's HTML page: its body without the tags. */
  private static String getText(String url) throws IOException {
    // The greedy dot-all match removes everything up to the last body tag, then each remaining tag
    // is removed, leaving the status text the processor wrote.
    return FileUtil.getContent(new URL(url)).replaceAll("(?s).*<body>|<[^>]*>", "");
  }
}
