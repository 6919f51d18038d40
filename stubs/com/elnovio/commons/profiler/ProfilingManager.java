// Stand-in for the platform profiler's manager of the frames of the running threads.
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

public interface ProfilingManager {
  boolean profilingIsEnabledForTheCurrentThread();

  /** Opens a frame of the tag under the thread's current frame. */
  ProfilerFrame pushNewFrame(ProfilerTag profilerTag);

  /** Closes the thread's current frame, which must be the given one. */
  void popFrame(ProfilerFrame profilerFrame);
}
