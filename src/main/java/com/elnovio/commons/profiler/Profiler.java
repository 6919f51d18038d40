/*
 * Keeps a tree of timed frames for each thread. push makes a new frame a child of the thread's
 * current frame and then makes it current. pop checks that the given frame is current, stamps its
 * end time and restores its parent. Frames link upward through _parent and downward through their
 * parent's child list, so times can be read from the tree at any point. Pushes and pops must nest
 * like a stack.
 */
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Records timed profiler frames per thread: push opens a frame under the thread's current frame, pop closes it.
 * A frame opened with no current frame is the entry frame of a new stack.
 */
public final class Profiler {
  /**
   * Holds the innermost open frame of each thread, or null when none is open, so the stacks of
   * different threads never mix.
   */
  private static final ThreadLocal<Frame> CURRENT_FRAME = new ThreadLocal<>();

  private Profiler() {
  }

  public static ProfilerFrame push(ProfilerTag tag) {
    // The constructor adds the new frame to its parent's children, so the parent's child times
    // include it.
    Frame frame = new Frame(tag, CURRENT_FRAME.get());
    CURRENT_FRAME.set(frame);
    return frame;
  }

  /**
   * Closes the given frame, which must be the current frame of this thread, and makes its parent current.
   */
  public static void pop(ProfilerFrame frame) {
    Frame current = CURRENT_FRAME.get();
    // The check compares by identity, so popping out of order, such as a parent before its child,
    // throws and leaves the current frame unchanged.
    if (current == null || current != frame) {
      throw new IllegalStateException("Profiler frame " + (frame == null ? null : frame.getPath())
              + " is not the current frame " + (current == null ? null : current.getPath()));
    }
    current.close();
    // An entry frame has a null parent, so popping it clears the thread's current frame.
    CURRENT_FRAME.set(current._parent);
  }

  private static final class Frame implements ProfilerFrame {
    private final ProfilerTag _tag;
    private final Frame _parent;
    private final long _startNanos = System.nanoTime();
    private final List<ProfilerFrame> _children = new ArrayList<>();
    private final Map<String, Object> _properties = new java.util.LinkedHashMap<>();
    /**
     * -1 marks a frame that has not been closed yet.
     */
    private long _endNanos = -1;

    private Frame(ProfilerTag tag, Frame parent) {
      _tag = tag;
      _parent = parent;
      if (parent != null) {
        parent._children.add(this);
      }
    }

    private void close() {
      _endNanos = System.nanoTime();
    }

    private Frame getEntryFrame() {
      return _parent == null ? this : _parent.getEntryFrame();
    }

    @Override
    public ProfilerTag getTag() {
      return _tag;
    }

    @Override
    public String getPath() {
      // Joins tag names from the root down with slashes; for example, a GenUsers frame under a
      // Generate entry frame gives Generate/GenUsers.
      return _parent == null ? _tag.getName() : _parent.getPath() + "/" + _tag.getName();
    }

    @Override
    public int getOffset() {
      // Milliseconds from the entry frame's start to this frame's start, so an entry frame has
      // offset 0; integer division truncates, so 2,500,000 ns gives 2.
      return (int) ((_startNanos - getEntryFrame()._startNanos) / 1000000);
    }

    /** An open frame counts up to now. */
    @Override
    public int getElapsedTime() {
      return (int) (((_endNanos == -1 ? System.nanoTime() : _endNanos) - _startNanos) / 1000000);
    }

    @Override
    public int getFrameTime() {
      // Time spent in this frame alone; for example, 10 ms elapsed with children of 3 and 4 ms
      // gives 3.
      return getElapsedTime() - getChildrenElapsedTime();
    }

    @Override
    public int getChildrenElapsedTime() {
      int total = 0;
      for (ProfilerFrame child : _children) {
        total += child.getElapsedTime();
      }
      return total;
    }

    @Override
    public ProfilerFrame getParent() {
      return _parent;
    }

    @Override
    public int getNumChildren() {
      return _children.size();
    }

    @Override
    public List<ProfilerFrame> getChildren() {
      return Collections.unmodifiableList(_children);
    }

    @Override
    public boolean hasProperty(String name) {
      return _properties.containsKey(name);
    }

    @Override
    public String getPropertyValue(String name) {
      // Only setPropertyValue writes the map, and it stores Strings, so the cast holds; a name
      // that is absent gives null.
      return (String) _properties.get(name);
    }

    @Override
    public void setPropertyValue(String name, String value) {
      _properties.put(name, value);
    }

    @Override
    public Map<String, Object> getPropertiesAndCounters() {
      return Collections.unmodifiableMap(_properties);
    }
  }
}
