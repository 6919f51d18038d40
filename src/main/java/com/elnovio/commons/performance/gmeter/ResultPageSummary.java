/*
 * Keeps page-level timing totals that also roll up into an optional parent summary. Each round
 * trip, list-view count and failure recorded here goes to the parent first and then to this
 * summary, so every ancestor in the chain sees it. Child summaries can be registered for listing.
 */
package com.elnovio.commons.performance.gmeter;

import java.util.ArrayList;
import java.util.List;

public class ResultPageSummary extends AbstractSummary
{
  private final ResultPageSummary _parent;
  private List _resultPageSummaries;

  public ResultPageSummary(String testName, ResultPageSummary parent)
  {
    super(testName);
    _resultPageSummaries = new ArrayList();
    _parent = parent;
  }

  public void addRoundTrip(long startTime, int timeTaken)
  {
    if (_parent != null)
    {
      _parent.addRoundTrip(startTime, timeTaken);
    }
    super.addRoundTrip(startTime, timeTaken);
  }

  public void addToLVCounts(String id, int count)
  {
    if (_parent != null)
    {
      _parent.addToLVCounts(id, count);
    }
    super.addToLVCounts(id, count);
  }

  public void incBad(long time)
  {
    if (_parent != null)
    {
      _parent.incBad(time);
    }
    super.incBad(time);
  }


  public ResultPageSummary getParent()
  {
    return _parent;
  }

  public void addToResultPageSummaries(ResultPageSummary resultPageSummary)
  {
    _resultPageSummaries.add(resultPageSummary);
  }

  public ResultPageSummary[] getResultPageSummaries()
  {
    return (ResultPageSummary[]) _resultPageSummaries.toArray(new ResultPageSummary[_resultPageSummaries.size()]);
  }

  protected AbstractSummary createTimeSlice(long startTime, long endTime)
  {
    // A page slice is linked to the matching slice of its parent, so the chain of slices mirrors
    // the chain of pages; a page without a parent gets a slice without a parent.
    ResultPageSummary parentSlice = _parent != null ? (ResultPageSummary) _parent.getTimeSlice(startTime, endTime) : null;
    return new ResultPageSummary(getTestName(), parentSlice);
  }

}
