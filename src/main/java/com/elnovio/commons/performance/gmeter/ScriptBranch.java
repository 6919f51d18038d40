/*
 * Collects request timings for one tree branch, grouped by thread and loop. Each add call finds or
 * creates a ScriptLoop keyed by thread group, thread number and loop, then records the wait and
 * request time on it. The total methods sum across those loops. Branches sort by dotted path,
 * ignoring case, and are equal when their dotted paths match exactly.
 */
package com.elnovio.commons.performance.gmeter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a branch of nodes down to a particular tree node, e.g., Configuration->General.
 */
@SuppressWarnings({"NonSerializableFieldInSerializableClass"})
class ScriptBranch extends ScriptResultsBase implements ScriptBranchRollup, Comparable
{
  private List<String> _paths;
  // Maps a "group.thread" key to that thread's loops in creation order; the map size is the thread
  // count.
  private Map<String,List<ScriptLoop>> _entriesByThread;
  // Maps a "group.thread.loop" key to its loop. Each loop is also held in the per-thread list, so
  // both maps stay in step.
  private Map<String,ScriptLoop> _entriesByThreadAndLoop;
  private boolean _leaf;

  public ScriptBranch(List<String> paths, boolean leaf)
  {
    _leaf = leaf;
    _paths = paths;
    _entriesByThread = new HashMap<String,List<ScriptLoop>>();
    _entriesByThreadAndLoop = new HashMap<String,ScriptLoop>();
  }

  // A loop is created and put in both maps only the first time its key is seen; later calls add to
  // it. For example, group 1, thread 3, loop 7 uses the keys "1.3" and "1.3.7". The ScriptLoop
  // stores the thread number but not the group.
  public void add(int threadGroup, int threadNum, int loop, long wait, long req)
  {
    String threadKey = threadGroup + "." + threadNum;
    String key = threadKey + "." + loop;
    ScriptLoop e = _entriesByThreadAndLoop.get(key);
    if (e == null)
    {
      e = new ScriptLoop(threadNum, loop);
      _entriesByThreadAndLoop.put(key, e);

      List<ScriptLoop> loops = _entriesByThread.get(threadKey);
      if (loops == null)
      {
        loops = new ArrayList<ScriptLoop>();
        _entriesByThread.put(threadKey, loops);
      }
      loops.add(e);
    }
    e.addRequest(wait, req);
  }

  public boolean isLeaf()
  {
    return _leaf;
  }

  public String getPath()
  {
    return getPath(_paths);
  }

  // Throws IndexOutOfBoundsException when the path list is empty.
  public String getLeafName()
  {
    return _paths.get(_paths.size() - 1);
  }


  // Joins the parts with dots, e.g. [Configuration, General] gives "Configuration.General"; an
  // empty list gives an empty string.
  public static String getPath(List paths)
  {
    StringBuilder pathBuf = new StringBuilder();
    for (int i = 0; i < paths.size(); i++)
    {
      String pathPart = (String) paths.get(i);
      if (i > 0)
      {
        pathBuf.append(".");
      }
      pathBuf.append(pathPart);
    }
    return pathBuf.toString();
  }

  public List<String> getPaths()
  {
    return _paths;
  }


  public int getDepth()
  {
    return _paths.size();
  }

  public int getTotalThreads()
  {
    return _entriesByThread.size();
  }

  public int getTotalLoops()
  {
    return _entriesByThreadAndLoop.size();
  }

  public int getTotalRequests()
  {
    int total = 0;
    for (ScriptLoop e : _entriesByThreadAndLoop.values())
    {
      total += e.getNumRequests();
    }
    return total;
  }

  public int getTotalNoWaitRequests()
  {
    int total = 0;
    for (ScriptLoop e : _entriesByThreadAndLoop.values())
    {
      total += e.getNumNoWaitRequests();
    }
    return total;
  }

  public long getTotalWaitTimeMs()
  {
    long total = 0;
    for (ScriptLoop e : _entriesByThreadAndLoop.values())
    {
      total += e.getTotalWaitTime();
    }
    return total;
  }

  public long getTotalRequestTimeMs()
  {
    long total = 0;
    for (ScriptLoop e : _entriesByThreadAndLoop.values())
    {
      total += e.getTotalRequestTime();
    }
    return total;
  }

  // Builds a new list on each call from all loops; the order follows map iteration and is not
  // defined.
  public List<Long> getReqTimes()
  {
    List<Long> reqTimes = new ArrayList<Long>();
    for (ScriptLoop e : _entriesByThreadAndLoop.values())
    {
      reqTimes.addAll(e.getReqTimes());
    }
    return reqTimes;
  }


  // The comparison ignores case, so it can return zero for paths that equals treats as different,
  // such as "A.b" and "a.B".
  public int compareTo(Object o)
  {
    ScriptBranch perfPath = (ScriptBranch) o;
    return getPath().toLowerCase().compareTo(perfPath.getPath().toLowerCase());
  }

  @Override
  public boolean equals(Object o) 
  {
    if (this == o) 
    {
      return true;
    }
    if (o == null || getClass() != o.getClass()) 
    {
      return false;
    }

    ScriptBranch perfPath = (ScriptBranch) o;
    return getPath().equals(perfPath.getPath());
  }

  @Override
  public int hashCode() 
  {
    return getPath().hashCode();
  }
}
