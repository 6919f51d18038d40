// Stand-in for the platform profiler's internal view of a frame: its counters and text properties.
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;

public interface ProfilerFrameInternal extends ProfilerFrame {
  /** The value of a counter of the frame; a counter never set is 0. */
  int getCounterValue(String name);

  void setPropertyValue(String name, CharSequence value);
}
