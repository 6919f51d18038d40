// Stand-in for the platform's web color: a theme color drawn through a CSS class, or a color written inline.
package gw.api.web.color;

import java.util.Optional;

public class GWColor {
  private final String _themeName;
  private final String _inlineValue;

  /** Exactly one of the two is given: the theme color's name, or the CSS value of a custom color. */
  public GWColor(String themeName, String inlineValue) {
    _themeName = themeName;
    _inlineValue = inlineValue;
  }

  /** The class a widget renderer puts on an element colored this way, such as "gw-background-color--red". */
  public Optional<String> getCssClassForWidgetRenderer(String property) {
    return Optional.ofNullable(_themeName).map(name -> "gw-" + property + "--" + name);
  }

  public Optional<String> getInlineAttrIfNotCssOrThemeType() {
    return _themeName == null ? Optional.ofNullable(_inlineValue) : Optional.empty();
  }
}
