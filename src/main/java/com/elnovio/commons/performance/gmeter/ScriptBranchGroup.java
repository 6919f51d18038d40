/*
 * Rolls several branches into fixed totals. The constructor walks the collection once, adding up
 * each branch's threads, loops, requests, wait time and request time and appending its request
 * times; the getters only return the stored values. A thread that appears in two branches counts
 * twice, and later changes to the branches are not seen. Every element must be a ScriptBranch or
 * the cast fails.
 */
package com.elnovio.commons.performance.gmeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ScriptBranchGroup extends ScriptResultsBase implements ScriptBranchRollup
{
  private int _totalThreads = 0;
  private int _totalLoops = 0;
  private int _totalReqs = 0;
  private long _totalWaitTimeMs = 0;
  private long _totalReqTimeMs = 0;
  private List<Long> _reqTimes = new ArrayList<Long>();

  public int getTotalThreads()
  {
    return _totalThreads;
  }

  public int getTotalLoops()
  {
    return _totalLoops;
  }

  public int getTotalRequests()
  {
    return _totalReqs;
  }

  public long getTotalWaitTimeMs()
  {
    return _totalWaitTimeMs;
  }

  public long getTotalRequestTimeMs()
  {
    return _totalReqTimeMs;
  }

  public List<Long> getReqTimes()
  {
    return _reqTimes;
  }

  public ScriptBranchGroup(Collection paths)
  {
    for (Object path1 : paths)
    {
      ScriptBranch path = (ScriptBranch) path1;
      _totalThreads += path.getTotalThreads();
      _totalLoops += path.getTotalLoops();
      _totalReqs += path.getTotalRequests();
      _totalWaitTimeMs += path.getTotalWaitTimeMs();
      _totalReqTimeMs += path.getTotalRequestTimeMs();
      _reqTimes.addAll(path.getReqTimes());
    }
  }
}
