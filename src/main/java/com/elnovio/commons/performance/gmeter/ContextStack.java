/*
 * Keeps a stack of open timing contexts for one perf action and reports each context when it is
 * closed. pushContext opens a context stamped with the current time and also records its data in a
 * ten-entry ring of recent contexts. That ring is cleared whenever a push finds the stack empty.
 * handleRoundTrip charges each request time to every open context, so nested contexts all include
 * it. popContext unwinds to the matching entry and hands its loop count, request count, request
 * time and wait time to PerfTiming.context.
 */
package com.elnovio.commons.performance.gmeter;

import com.google.common.collect.Lists;
import com.elnovio.commons.system.smoketest.BranchContext;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

public class ContextStack {

  private final IPerfActionContext _perfActionContext;
  private final String _contextName;

  private final Stack<ContextInfo> _stack = new Stack<ContextInfo>();
  private final BoundedBuffer<String> _recentContexts = new BoundedBuffer<String>(10);

  public ContextStack(IPerfActionContext perfActionContext, String contextName) {
    _perfActionContext = perfActionContext;
    _contextName = contextName;
  }

  public void handleRoundTrip(int reqTime) {
    for (ContextInfo contextInfo : _stack) {
      contextInfo.addRequest(reqTime);
    }
  }

  public String pushContext(String contextData) {
    if (_stack.isEmpty()) {
      _recentContexts.clear();
    }
    _recentContexts.add(contextData);
    _stack.push(new ContextInfo(_contextName, contextData, System.currentTimeMillis()));
    return contextData;
  }

  /**
   * Pops entries until one whose getName() equals contextData. Each non-matching entry above it is
   * discarded with a warning, so closing an outer context also drops the inner ones. If nothing
   * matches, the stack ends empty and null is returned.
   */
  public String popContext(String contextData, String contextLabel) {
    ContextInfo topContext = null;
    while (!_stack.empty()) {
      topContext = _stack.pop();
      if (!StringUtils.equals(contextData, topContext.getName())) {
        PLLoggerCategory.PERF_ACTION.warn("PERF TAG STACK: Expected " + contextData +
          " but found " + topContext.getName() + "?");
        topContext = null;
      } else {
        // An empty label only logs a stack trace; the timing is still reported.
        if (StringUtils.isEmpty(contextLabel)) {
          PLLoggerCategory.PERF_ACTION.warn("Empty context label. " + ExceptionUtil.getStackTrace(new Throwable()));
        }
        PerfTiming.context(_perfActionContext.getLoop().getLoopCount(), topContext.getRequestCount(),
          topContext.getRequestTime(), topContext.getWaitTime(System.currentTimeMillis()),
          _perfActionContext.getPerfTestName(), topContext.getContextName(), contextLabel);
        break;
      }
    }
    if (topContext == null) {
      PLLoggerCategory.PERF_ACTION.warn("PERF TAG STACK: Tag " + contextData + " not found in stack?");
    }
    return topContext != null ? topContext.getName() : null;
  }

  public void popAll() {
    _stack.clear();
  }

  public List<String> getRecentContexts() {
    return _recentContexts.toList();
  }

  public List<String> getContexts() {
    List<String> contextNames = new ArrayList<String>();
    for (ContextInfo contextInfo : _stack) {
      contextNames.add(contextInfo.getName());
    }
    return contextNames;
  }

  /**
   * Fixed-size ring buffer: _pos is the next slot to write, and _wrapped becomes true once every
   * slot has been filled. After that, each add overwrites the oldest entry.
   */
  private static class BoundedBuffer<E> {
    private final Object[] _elements;
    private int _pos = 0;
    private boolean _wrapped = false;

    BoundedBuffer(int size) {
      _elements = new Object[size];
    }

    public int size() {
      return _wrapped ? _elements.length : _pos;
    }

    public void clear() {
      _pos = 0;
      _wrapped = false;
      Arrays.fill(_elements, null);
    }

    public void add(E value) {
      _elements[_pos++] = value;
      if (_pos == _elements.length) {
        _pos = 0;
        _wrapped = true;
      }
    }

    /**
     * Returns entries oldest first; once wrapped, the slots from _pos to the end are older than
     * those before _pos. Example with size 10 after 12 adds: _pos is 2, so the result is slots 2-9
     * then 0-1, which are the 3rd to 12th values.
     */
    public List<E> toList() {
      List<E> result = Lists.newArrayListWithCapacity(size());
      if (_wrapped) {
        //noinspection unchecked
        for (int i = _pos; i < _elements.length; i++) {
          result.add((E) _elements[i]);
        }
      }
      //noinspection unchecked
      for (int i = 0; i < _pos; i++) {
        result.add((E) _elements[i]);
      }
      return result;
    }
  }

  private static class ContextInfo {
    private String _contextName;
    private Object _contextData;
    private long _startTime;
    private int _requestTime;
    private int _requestCount;

    public ContextInfo(String contextName, Object contextData, long startTimeMillis) {
      _contextName = contextName;
      _contextData = contextData;
      _startTime = startTimeMillis;
    }

    public String getContextName() {
      return _contextName;
    }

    public Object getContextData() {
      return _contextData;
    }

    public String getName() {
      return BranchContext.getBranchName(_contextData);
    }

    public int getTotalElapsedTime(long currentTimeMillis) {
      return (int) (currentTimeMillis - _startTime);
    }

    public int getRequestTime() {
      return _requestTime;
    }

    public void addRequest(int requestTime) {
      _requestTime += requestTime;
      _requestCount++;
    }

    public int getRequestCount() {
      return _requestCount;
    }

    /**
     * Wall time since the push that was not spent in recorded requests; for example, 1000 ms
     * elapsed with requests of 300 and 200 ms gives 500.
     */
    public int getWaitTime(long currentTimeMillis) {
      return getTotalElapsedTime(currentTimeMillis) - _requestTime;
    }
  }
}
