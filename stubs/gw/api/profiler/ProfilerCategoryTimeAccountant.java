// Stand-in for the platform's gw.api.profiler.ProfilerCategoryTimeAccountant: frame time of a stack per category.
package gw.api.profiler;

import java.util.EnumMap;

public final class ProfilerCategoryTimeAccountant {
  private ProfilerCategoryTimeAccountant() {
  }

  /** Sums the frame times by the tags' categories; a frame of category Other counts toward its parent's category. */
  public static EnumMap<ProfilerCategory, Integer> tallyCategoryTimes(ProfilerStack stack) {
    EnumMap<ProfilerCategory, Integer> times = new EnumMap<>(ProfilerCategory.class);
    tally(stack.getEntryPointFrame(), null, times);
    return times;
  }

  private static void tally(ProfilerFrame frame, ProfilerCategory parentCategory, EnumMap<ProfilerCategory, Integer> times) {
    ProfilerCategory category = ProfilerTagBase.getProfilerCategory(frame.getTag());
    if (category == ProfilerCategory.Other && parentCategory != null) {
      category = parentCategory;
    }
    times.merge(category, frame.getFrameTime(), Integer::sum);
    for (ProfilerFrame child : frame.getChildren()) {
      tally(child, category, times);
    }
  }
}
