package gw.api.profiler;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.JComponent;

/**
 * Shows the time spent in a profiler category: as "time / percent of the total" text, and as a background colour
 * per category.
 */
final class CategoryRendererHelper {

  static final DecimalFormat PERCENT_FORMATTER = new DecimalFormat("0.#");

  private CategoryRendererHelper() {
  }

  /**
   * Gives each category its own light background colour, spread evenly over the hues.
   */
  static void renderCategory(JComponent component, ProfilerCategory category) {
    component.setOpaque(true);
    // Hue is ordinal / number of categories, which keeps hues in [0, 1) and evenly spaced. With 4
    // categories, ordinal 2 gets hue 0.5. Low saturation and full brightness keep the colours
    // light.
    component.setBackground(Color.getHSBColor(category.ordinal() / (float) ProfilerCategory.values().length, 0.25f, 1f));
  }

  /**
   * A category time as part of a total time; sorts by the time.
   */
  static final class CategoryTimeInfo implements Comparable<CategoryTimeInfo> {
    private final int _time;
    private final int _totalTime;

    CategoryTimeInfo(int time, int totalTime) {
      _time = time;
      _totalTime = totalTime;
    }

    @Override
    public int compareTo(CategoryTimeInfo o) {
      // Compares by time alone. Two infos with equal times but different totals compare as equal.
      return Integer.compare(_time, o._time);
    }

    @Override
    public String toString() {
      // A zero total shows 0% instead of dividing by zero. A time of 3 out of 8 shows as "3 /
      // 37.5%".
      return _time + " / " + PERCENT_FORMATTER.format(_totalTime == 0 ? 0 : _time * 100.0 / _totalTime) + "%";
    }
  }
}
