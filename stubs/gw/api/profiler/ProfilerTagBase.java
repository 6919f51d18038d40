// Stand-in for the platform's gw.api.profiler.ProfilerTagBase: a named profiler tag in one category; equal names are equal tags.
package gw.api.profiler;

public abstract class ProfilerTagBase {
  private final String _name;
  private final ProfilerCategory _category;

  protected ProfilerTagBase(String name, ProfilerCategory category) {
    _name = name;
    _category = category;
  }

  public String getName() {
    return _name;
  }

  public static ProfilerCategory getProfilerCategory(ProfilerTagBase tag) {
    return tag == null ? ProfilerCategory.Other : tag._category;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProfilerTagBase && _name.equals(((ProfilerTagBase) o)._name);
  }

  @Override
  public int hashCode() {
    return _name.hashCode();
  }

  @Override
  public String toString() {
    return _name;
  }
}
