/*
 * Reads a GTL loop-result file and builds from its round-trip entries a tree of ScriptBranch
 * nodes, each stored in a TreeMap under its path string so nodes iterate in key order. Every
 * round-trip entry is added to its own node and to every ancestor prefix, so a parent's totals
 * cover everything beneath it, while the earliest and latest timestamps seen are tracked across
 * all entries. The tree is then read through root, leaf, child and parent lookups, or rendered as
 * CSV text with one row per node.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.gtl.GtlParser;
import com.elnovio.commons.performance.gmeter.gtl.GtlRoundtripStat;
import com.elnovio.commons.performance.gmeter.gtl.IGtlStat;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.cotta.TFile;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerfLoopSummary implements IPerfReportFileConstants
{
  private static final Logger LOGGER = LoggerFactory.getLogger(PerfLoopSummary.class);

  /**
   * Holds every node, inner nodes and leaves alike, under the string ScriptBranch.getPath builds
   * from its segment list.
   */
  private Map<String, ScriptBranch> _paths;
  private long _startTime;
  private long _endTime;

  public PerfLoopSummary(final TFile loopFile) throws IOException
  {
    _paths = new TreeMap<String, ScriptBranch>();
    // Starting at the extremes lets the first entry set both bounds; if the file has no round-trip
    // entries they stay at Long.MAX_VALUE and Long.MIN_VALUE.
    _startTime = Long.MAX_VALUE;
    _endTime = Long.MIN_VALUE;

    final GtlParser parser = new GtlParser();

    parser.setInputStream(loopFile.inputStream());
    try
    {
      for (final IGtlStat stat : parser.getStats())
      {
        // Entries of any other stat kind are skipped and do not affect the nodes or the time
        // bounds.
        if (stat instanceof GtlRoundtripStat)
        {
          add((GtlRoundtripStat) stat);
        }
      }
    }
    catch (Exception e)
    {
      // A parse failure stops reading but keeps what was already added, so the summary may be
      // partial; the log shows the line the parser would have read next.
      LOGGER.error("Failed to parse line: " + parser.peekNextLine(), e);
    }
  }

  public long getStartTime()
  {
    return _startTime;
  }

  public long getEndTime()
  {
    return _endTime;
  }

  public Collection<ScriptBranch> getRoots()
  {
    Set<ScriptBranch> paths = new TreeSet<ScriptBranch>();
    for (final ScriptBranch perfPath : _paths.values())
    {
      // Depth 1 means a path of one segment, i.e. a top-level script node.
      if (perfPath.getDepth() == 1)
      {
        paths.add(perfPath);
      }
    }
    return paths;
  }

  public Map<String, Collection<ScriptBranch>> getRequests()
  {
    Map<String, Collection<ScriptBranch>> pageMap = new TreeMap<String, Collection<ScriptBranch>>();
    for (final ScriptBranch perfPath : _paths.values())
    {
      if (perfPath.isLeaf())
      {
        // Leaves are grouped by lowercased leaf name, so "Login" and "login" reached through
        // different branches land in the same sorted set.
        Collection<ScriptBranch> pages = pageMap.get(perfPath.getLeafName().toLowerCase());
        if (pages == null)
        {
          pages = new TreeSet<ScriptBranch>();
          pageMap.put(perfPath.getLeafName().toLowerCase(), pages);
        }
        pages.add(perfPath);
      }
    }
    return pageMap;
  }

  public Collection<ScriptBranch> getChildren(final ScriptBranch parent)
  {
    Set<ScriptBranch> paths = new TreeSet<ScriptBranch>();
    for (final ScriptBranch path : _paths.values())
    {
      // The trailing "." keeps "A.BX" from being treated as a child of "A.B", and the depth check
      // keeps only direct children: for parent "A.B" at depth 2, "A.B.C" is returned but "A.B.C.D"
      // is not.
      if (path.getPath().startsWith(parent.getPath() + ".") && path.getDepth() == parent.getDepth() + 1)
      {
        paths.add(path);
      }
    }
    return paths;
  }

  public ScriptBranch getParent(final ScriptBranch child)
  {
    List<String> paths = new ArrayList<String>(child.getPaths());
    // Drops the last segment and looks up that prefix; the result is null when no node is stored
    // under the shortened key.
    paths.remove(paths.size() - 1);
    return _paths.get(ScriptBranch.getPath(paths));
  }

  void add(final GtlRoundtripStat stat)
  {
    List<String> paths = new ArrayList<String>(stat.getPaths());
    ScriptBranch path;
    boolean leaf = true;

    // Walks from the full path up to its first segment, e.g. [A, B, C] updates nodes "A.B.C", then
    // "A.B", then "A", creating any that are missing.
    while (!paths.isEmpty())
    {
      String key = ScriptBranch.getPath(paths);

      path = _paths.get(key);
      if (path == null)
      {
        // Only the first node newly created in a walk is marked as a leaf, and the flag then turns
        // false, so ancestors created in the same walk become inner nodes; nodes that already
        // exist keep the flag they were created with.
        path = new ScriptBranch(new ArrayList<String>(paths), leaf);
        leaf = false;
        _paths.put(key, path);
      }
      // Every node on the walk receives the same figures, which is how a parent's totals include
      // all of its descendants.
      path.add(stat.getThreadGroup(), stat.getThreadNumber(), stat.getLoop(), stat.getWaitTime(), stat.getReqTime());
      paths.remove(paths.size() - 1);
    }

    _startTime = Math.min(_startTime, stat.getTimeStamp());
    _endTime = Math.max(_endTime, stat.getTimeStamp());
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    ScriptBranch scriptBranch;

    buf.append("Path").append(",");
    buf.append("Threads").append(",");
    buf.append("Loops").append(",");
    buf.append("Requests").append(",");
    buf.append("No wait reqs").append(",");
    buf.append("Wait time (ms)").append(",");
    buf.append("Req time (ms)").append("\n");

    // One CSV row per node in map key order, under the header above; ScriptBranch supplies the
    // column values.
    for (Iterator jj = _paths.values().iterator(); jj.hasNext();)
    {
      scriptBranch = (ScriptBranch) jj.next();

      buf.append(scriptBranch.getPath()).append(",");
      buf.append(scriptBranch.getTotalThreads()).append(",");
      buf.append(scriptBranch.getTotalLoops()).append(",");
      buf.append(scriptBranch.getTotalRequests()).append(",");
      buf.append(scriptBranch.getTotalNoWaitRequests()).append(",");
      buf.append(scriptBranch.getTotalWaitTimeMs()).append(",");
      buf.append(scriptBranch.getTotalRequestTimeMs());

      buf.append("\n");
    }
    return buf.toString();
  }

  public void recordToLocalCsvFile(final File file) throws IOException
  {
    // Writes the same CSV text that toString produces.
    FileUtil.write(file, toString());
  }

  public static void main(String[] args)
  {
    try
    {
      String file = "c:/tmp/dapp30_8180_loadtest_producer_old.suite.gtl";

      // The file is read twice: once into the event-based ResultSummary and once into this loop
      // summary, and both feed one HTML report written to the output path.
      ResultSummary resultSummary = new PerfEventReportFileParser("SampleTest").parseFile(file);

      PerfLoopSummary summary = new PerfLoopSummary(new TFile(PhysicalFileSystem.instance, TPath.parse(file)));

      String outputPath = "c:/tmp/dapp30_8180_loadtest_producer_old.loop.html";
      TFile output = new TFile(PhysicalFileSystem.instance, TPath.parse(outputPath));

      PerfTestSummaryReportWriter.recordToFile(output, summary, resultSummary, null, null, file);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
