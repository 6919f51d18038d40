/*
 * Assertions over a query result that a subclass supplies through getProcessor. Count checks read
 * getCount. Content checks iterate the result, and on failure the message can include the query
 * text and the first few rows.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public abstract class AbstractQueryProcesssorAssertionHelper<T> {

  protected abstract IQueryBeanResult getProcessor();

  public void hasEmptyResults() {
    hasResultsCountOf(0);
  }

  /**
   * When the count is wrong, the message includes the query and a preview of its rows made by
   * inspect.
   */
  public void hasResultsCountOf(int expectedResultsCount) {
    int count = getProcessor().getCount();
    if (count != expectedResultsCount) {
      StringBuilder buffer = new StringBuilder();
      buffer.append("Query expected to have results count of ").append(expectedResultsCount).append(" but got <");
      buffer.append(count).append(">\n");
      buffer.append("query <").append(getProcessor().toString()).append(">\n");
      inspect(count, buffer);

      Assert.fail(buffer.toString());
    }
  }

  /**
   * Adds at most 5 rows to the buffer. For example, a count of 12 gives the header "first 5 are:"
   * and 5 rows, while a count of 3 gives 3 rows and no header. A chunking processor of that size
   * is set before iterating, and the loop reads exactly max rows.
   */
  protected StringBuilder inspect(int count, StringBuilder buffer) {
    int max = 5;
    if (count > max) {
      buffer.append("first ").append(max).append(" are:");
    } else {
      max = count;
    }
    IQueryBeanResult processor = getProcessor();
    InternalMethods.asIQueryResultInternal(processor).setChunkingProcessor(new ResultSetChunkingProcessor(max));
    Iterator iterator = processor.iterator();
    for (int i = 0; i < max; i++) {
      buffer.append("\n").append(iterator.next());
    }
    return buffer;
  }

  /**
   * Reads every row into a list, fails if the list is empty, and otherwise returns a list helper
   * for further checks on the rows.
   */
  public ListAssertionHelper<T> hasResults() {
    List<T> list = new ArrayList<T>();
    Iterator iterator = getProcessor().iterator();
    while(iterator.hasNext()) {
      list.add((T) iterator.next());
    }

    if (list.isEmpty()) {
      final StringBuilder buffer = new StringBuilder("query is empty");
      // A ListQueryProcessor's text is left out of the message.
      if (!(getProcessor() instanceof ListQueryProcessor)) { // no reason to duplicate the query
        buffer.append("<").append(getProcessor().toString()).append(">");
      }
      Assert.fail(buffer.toString());
    }
    return new ListAssertionHelper<T>(list);
  }

  @SuppressWarnings({"UseOfSystemOutOrSystemErr"})
  public void inspect() {
    System.out.println("inspecting query: " + getProcessor().toString());
    System.out.println(inspect(getProcessor().getCount(), new StringBuilder()).toString());
  }

  public T hasOnlyOneMatch() {
    // A wrong count is sent through hasResultsCountOf so the failure shows the query and a row
    // preview; when the count is 1, the single row is returned.
    if (getProcessor().getCount() != 1) {
      hasResultsCountOf(1);
    }
    return (T) this.getProcessor().getAtMostOneRow();
  }


}
