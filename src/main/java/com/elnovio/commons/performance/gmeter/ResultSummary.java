/*
 * Holds whole-test timing totals and the page summaries registered with it, and derives a request
 * rate. Taking a time slice builds the slice through the base class and then adds a slice of each
 * registered page summary, in registration order.
 */
package com.elnovio.commons.performance.gmeter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ResultSummary extends AbstractSummary
{
  private final List _resultPageSummaries;

  public ResultSummary(String testName)
  {
    super(testName);
    _resultPageSummaries = new ArrayList();
  }

  /**
   * Requests divided by the test length in seconds. For example, 600 requests with start 0 and end
   * 120000 ms give 5. A zero or negative duration returns zero instead of dividing.
   */
  public BigDecimal getRequestsPerSecond()
  {
    double testDuration = computeTestDurationInSeconds();
    if (testDuration <= 0.0)
    {
      return BigDecimal.ZERO;
    }
    return new BigDecimal(((double) getRequests()) / testDuration);
  }

  private double computeTestDurationInSeconds()
  {
    return ((double) (getEndTime() - getStartTime())) / 1000.0; // divide by 1000 because times are in ms
  }


  public void addToResultPageSummaries(ResultPageSummary resultPageSummary)
  {
    _resultPageSummaries.add(resultPageSummary);
  }

  public ResultPageSummary[] getPageSummaries()
  {
    return (ResultPageSummary[]) _resultPageSummaries.toArray(new ResultPageSummary[_resultPageSummaries.size()]);
  }

  public AbstractSummary getTimeSlice(long startTime, long endTime)
  {
    ResultSummary slice = (ResultSummary) super.getTimeSlice(startTime, endTime);
    for (int i = 0; i < _resultPageSummaries.size(); i++)
    {
      ResultPageSummary pageSummary = (ResultPageSummary) _resultPageSummaries.get(i);
      ResultPageSummary pageSummarySlice = (ResultPageSummary) pageSummary.getTimeSlice(startTime, endTime);
      slice.addToResultPageSummaries(pageSummarySlice);
    }
    return slice;
  }

  /**
   * Returns a new summary with the same test name and no page summaries; getTimeSlice adds the
   * page slices afterward.
   */
  protected AbstractSummary createTimeSlice(long startTime, long endTime)
  {
    return new ResultSummary(getTestName());
  }
}
