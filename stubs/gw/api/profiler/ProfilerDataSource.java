// Stand-in for the platform's gw.api.profiler.ProfilerDataSource: the top-level stacks of one profiler dump.
package gw.api.profiler;

public class ProfilerDataSource {
  private final ProfilerStack[] _profilerStacks;

  ProfilerDataSource(ProfilerStack[] profilerStacks) {
    _profilerStacks = profilerStacks;
  }

  public ProfilerStack[] getProfilerStacks() {
    return _profilerStacks.clone();
  }
}
