package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Strings;

import gw.api.web.color.GWColor;

import java.util.Optional;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

public interface ISmokeTestCustomColorWidget {
    /**
     * A null element never has a color.
     */
    default boolean hasColor(Element element, String property, GWColor color) {
        if (element == null) {
            return false;
        }

        // CSS colors always win
        return hasCssColor(element, property, color).orElse(hasInlineColor(element, property, color).orElse(false));
    }

    default Optional<Boolean> hasCssColor(Element element, String property, GWColor color) {
        return color.getCssClassForWidgetRenderer(property).map(element::hasClass);
    }

    default Optional<Boolean> hasInlineColor(Element element, String property, GWColor color) {
        return color.getInlineAttrIfNotCssOrThemeType().map(renderColor -> {
            // Matches the exact text "property:color" with no space, so "color: red" would not
            // match "color:red"; the property starts the style or follows ';' (spaces allowed).
            String inlineStyle = element.attr("style");
            return (!Strings.isNullOrEmpty(inlineStyle) && Pattern.compile("(^|;)\\s*" + Pattern.quote(property + ":" + renderColor)).matcher(inlineStyle).find());
        });
    }
}
