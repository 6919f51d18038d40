// Stand-in for the platform's gw.api.profiler.ProfilerFrame: one timed frame of a profiler stack.
package gw.api.profiler;

import java.util.List;
import java.util.Map;

public interface ProfilerFrame {
  ProfilerTag getTag();

  /** Path of tag names from the stack's entry frame down to this frame. */
  String getPath();

  /** Start of this frame in ms after the start of the stack's entry frame. */
  int getOffset();

  /** Time in ms from the start to the end of this frame. */
  int getElapsedTime();

  /** Elapsed time in ms less that of the children. */
  int getFrameTime();

  int getChildrenElapsedTime();

  ProfilerFrame getParent();

  int getNumChildren();

  List<ProfilerFrame> getChildren();

  boolean hasProperty(String name);

  String getPropertyValue(String name);

  /** Records a property of the frame; frames read back from a dump cannot take new ones. */
  default void setPropertyValue(String name, String value) {
    throw new UnsupportedOperationException("frame " + getPath() + " is read only");
  }

  Map<String, Object> getPropertiesAndCounters();
}
