/*
 * Holds shared colours, given as RGB values, and a label spacing constant for the profiler views;
 * the private constructor stops instantiation.
 */
package gw.api.profiler;

import java.awt.Color;

final class StyleHelper {

  public static final Color TAB_BACKGROUND_COLOR = new Color( 193, 205, 193 );
  public static final Color LABEL_BACKGROUND = new Color( 240, 255, 240 );
  public static final Color NOT_SELECTED_CELL_BACKGROUND_COLOR = Color.WHITE;
  public static final Color SELECTED_ROW_COLUMN_BACKGROUND_COLOR = new Color( 238, 232, 170 );
  public static final Color SELECTED_CELL_BACKGROUND_COLOR = new Color( 255, 215, 0 );

  public static final int LABEL_DISTANCE = 5;

  private StyleHelper() {
  }
}
