// Stand-in for the platform's gw.api.profiler.ProfilerStack: one recorded call tree with the stacks it spawned.
package gw.api.profiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfilerStack {
  private final String _stackName;
  private final long _startTime;
  private final ProfilerFrame _entryPointFrame;
  private final List<ProfilerStack> _spawnedStacks = new ArrayList<>();

  ProfilerStack(String stackName, long startTime, ProfilerFrame entryPointFrame) {
    _stackName = stackName;
    _startTime = startTime;
    _entryPointFrame = entryPointFrame;
  }

  void addSpawnedStack(ProfilerStack stack) {
    _spawnedStacks.add(stack);
  }

  public String getStackName() {
    return _stackName;
  }

  /** Wall-clock start in ms since the epoch. */
  public long getStartTime() {
    return _startTime;
  }

  public int getTotalElapsedTime() {
    return _entryPointFrame.getElapsedTime();
  }

  public ProfilerFrame getEntryPointFrame() {
    return _entryPointFrame;
  }

  public List<ProfilerStack> getSpawnedStacks() {
    return Collections.unmodifiableList(_spawnedStacks);
  }

  @Override
  public String toString() {
    return _stackName;
  }
}
