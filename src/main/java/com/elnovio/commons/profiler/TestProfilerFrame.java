/*
 * Keeps the counters and string properties of one test profiling frame in a single map keyed by
 * name. A value stored as an Integer is a counter, and any other value is a property.
 * TestProfilingManager.pushNewFrame creates the frame and puts it on the manager's stack. close()
 * hands the frame back so the manager can move it into its store of finished frames. The timing,
 * path, parent and child methods hold no data here and throw UnsupportedOperationException.
 */
package com.elnovio.commons.profiler;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@VisibleForTesting
public final class TestProfilerFrame implements ProfilerFrameInternal {
  @NotNull
  private final TestProfilingManager _testProfilingManager;

  @NotNull
  private final ProfilerTag _profilerTag;

  /**
   * Counters and properties share one namespace, so a name holds one kind at a time. Setting a
   * property under a counter's name turns later getCounterValue calls for that name into an
   * IllegalStateException.
   */
  private final Map<String, Object> _properties = new HashMap<>();

  private boolean _isClosed = false;

  TestProfilerFrame(@NotNull TestProfilingManager testProfilingManager, @NotNull ProfilerTag profilerTag) {
    _testProfilingManager = testProfilingManager;
    _profilerTag = profilerTag;
  }

  public boolean isClosed() {
    return _isClosed;
  }

  public void close() {
    // Checked only when assertions are enabled. The flag is set after popFrame so that the
    // manager's own top-of-stack assertion sees this frame first.
    assert !_isClosed;
    // Frames must close in reverse order of creation, because popFrame removes the stack top.
    _testProfilingManager.popFrame(this);
    _isClosed = true;
  }

  @Override
  @NotNull
  public ProfilerTag getTag() {
    return _profilerTag;
  }

  public void setCounterValue(@NotNull String name, int value) {
    _properties.put(name, value);
  }

  /**
   * Returns the value before the increment. An absent name returns 0 and stores 1, and a name
   * holding a property throws from getCounterValue.
   */
  public int incrementCounter(@NotNull String name) {
    int initialValue = getCounterValue(name);
    setCounterValue(name, initialValue +1);

    return initialValue;
  }

  /**
   * False both for an absent name and for a name holding a property.
   */
  public boolean hasCounter(@NotNull String name) {
    //noinspection SimplifiableIfStatement
    if (_properties.get(name) instanceof Integer) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public int getCounterValue(@NotNull String name) {
    Object value = _properties.get(name);
    // A counter that was never set reads as zero.
    if (value == null) {
      return 0;
    }
    else if (!(value instanceof Integer)) {
      throw new IllegalStateException("Property \"" + name + "\" is not a Counter");
    }

    return (Integer) value;
  }

  /**
   * A property with no value is stored as an empty string, so hasProperty is true and hasCounter
   * is false.
   */
  public void setProperty(@NotNull String name) {
    _properties.put(name, "");
  }

  @Override
  public void setPropertyValue(@NotNull String name, @NotNull CharSequence value) {
    _properties.put(name, value);
  }

  @Override
  public boolean hasProperty(@NotNull String name) {
    return _properties.containsKey(name);
  }

  @Override
  @NotNull
  public String getPropertyValue(@NotNull String name) {
    // Expects the name to be present. Counters come back as their decimal text, for example 3 as
    // "3".
    return _properties.get(name).toString();
  }

  @Override
  @NotNull
  public Map<String, Object> getPropertiesAndCounters() {
    // Read-only view over the live map, so later puts show through it.
    return Collections.unmodifiableMap(_properties);
  }

  /**
   * This frame records no timing or tree structure; every method from here to write throws.
   */
  @Override
  public int getElapsedTime() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getFrameTime() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getOffset() {
    throw new UnsupportedOperationException();
  }

  @Override
  @Nullable
  public ProfilerFrame getParent() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getNumChildren() {
    throw new UnsupportedOperationException();
  }

  @Override
  @NotNull
  public List<ProfilerFrame> getChildren() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getChildrenElapsedTime() {
    throw new UnsupportedOperationException();
  }

  @Override
  @NotNull
  public String getPath() {
    throw new UnsupportedOperationException();
  }

  public void write(CheckedPrintWriter writer) {
    throw new UnsupportedOperationException();
  }
}
