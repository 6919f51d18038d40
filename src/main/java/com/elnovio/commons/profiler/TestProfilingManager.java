/*
 * Tracks test profiler frames through two collections. pushNewFrame creates a frame and pushes it
 * on a stack. Closing that frame calls popFrame, which moves it into a list of finished frames in
 * close order. Tests read that list by tag and call reset between runs. The enabled flag is a
 * single value held by this instance and starts as true.
 */
package com.elnovio.commons.profiler;

import com.google.common.annotations.VisibleForTesting;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

@VisibleForTesting
public final class TestProfilingManager implements ProfilingManager {
  private final Deque<TestProfilerFrame> _frameStack = new ArrayDeque<>();

  private final List<TestProfilerFrame> _frameStore = new ArrayList<>();

  private boolean _profilingIsEnabledForTheCurrentThread = true;

  public void setProfilingIsEnabledForTheCurrentThread(boolean profilingIsEnabledForTheCurrentThread) {
    _profilingIsEnabledForTheCurrentThread = profilingIsEnabledForTheCurrentThread;
  }

  public boolean profilingIsEnabledForTheCurrentThread() {
    return _profilingIsEnabledForTheCurrentThread;
  }

  @NotNull
  public ProfilerFrame pushNewFrame(@NotNull ProfilerTag profilerTag) {
    TestProfilerFrame newFrame = new TestProfilerFrame(this, profilerTag);
    _frameStack.push(newFrame);

    return newFrame;
  }

  public void popFrame(@NotNull ProfilerFrame profilerFrame) {
    // Only the top frame may be popped; the check runs only with assertions enabled.
    assert _frameStack.peek() == profilerFrame;

    // Nested frames close first, so an inner frame is stored before its outer one.
    _frameStore.add(_frameStack.pop());
  }

  public boolean frameStackIsEmpty() {
    return _frameStack.isEmpty();
  }

  @NotNull
  public List<ProfilerTag> getStoredFrameTags() {
    return _frameStore.stream().map(ProfilerFrame::getTag).collect(Collectors.toList());
  }

  @NotNull
  public TestProfilerFrame getLastStoredFrame(@NotNull ProfilerTag profilerTag) {
    // reduce keeps the later of each pair, leaving the most recently closed frame with the tag.
    // get throws NoSuchElementException when no stored frame has the tag.
    return _frameStore.stream()
      .filter(f -> f.getTag().equals(profilerTag))
      .reduce((first, second) -> second)
      .get();
  }

  public void reset() {
    // Clears open and finished frames alike.
    _frameStack.clear();
    _frameStore.clear();
  }
}
