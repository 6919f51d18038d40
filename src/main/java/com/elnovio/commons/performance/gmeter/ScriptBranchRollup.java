/*
 * Totals that both a single branch and a merged group of branches supply.
 */
package com.elnovio.commons.performance.gmeter;

import java.util.List;

interface ScriptBranchRollup 
{
  int getTotalThreads();

  int getTotalLoops();

  int getTotalRequests();

  long getTotalWaitTimeMs();

  long getTotalRequestTimeMs();

  List getReqTimes();
}
