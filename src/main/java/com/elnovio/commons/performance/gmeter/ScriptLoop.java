/*
 * Accumulates the requests made by one thread in one loop. Each addRequest call counts the request
 * and records its time, then either counts it as a no-wait request or adds its wait to the total
 * wait.
 */
package com.elnovio.commons.performance.gmeter;

import java.util.ArrayList;
import java.util.List;

class ScriptLoop extends ScriptResultsBase
{
  private int _loop;
  private int _threadNum;
  private int _numReqs;
  private int _noWaitReqs;
  private long _waitTime;
  private long _reqTime;
  private List<Long> _reqTimes;

  public ScriptLoop(int threadNum, int loop)
  {
    _threadNum = threadNum;
    _loop = loop;
    _numReqs = 0;
    _noWaitReqs = 0;
    _waitTime = 0;
    _reqTime = 0;
    _reqTimes = new ArrayList<Long>();
  }

  public void addRequest(long wait, long req)
  {
    _numReqs++;
    // A zero wait only raises the no-wait count. For example, waits of 0 and 250 give one no-wait
    // request and a total wait of 250.
    if (wait == 0)
    {
      _noWaitReqs++;
    }
    else
    {
      _waitTime += wait;
    }
    _reqTime += req;
    _reqTimes.add(req);
  }

  public int getLoop()
  {
    return _loop;
  }

  public int getThreadNum()
  {
    return _threadNum;
  }

  public long getTotalWaitTime()
  {
    return _waitTime;
  }

  public long getTotalRequestTime()
  {
    return _reqTime;
  }

  public int getNumRequests()
  {
    return _numReqs;
  }

  public int getNumNoWaitRequests()
  {
    return _noWaitReqs;
  }

  public List<Long> getReqTimes()
  {
    return _reqTimes;
  }
}
