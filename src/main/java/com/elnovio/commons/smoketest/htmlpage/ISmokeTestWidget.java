/*
 * Base widget contract: icon, display text and visibility. PLACEHOLDER is a shared sentinel widget
 * that is invisible, has empty text and a null icon, and is the only one here whose isPlaceholder
 * returns true.
 */
package com.elnovio.commons.smoketest.htmlpage;

public interface ISmokeTestWidget {
    String getIcon();
    String getDisplayText();
    boolean isVisible();

    default boolean isPlaceholder() {
        return false;
    }

    ISmokeTestWidget PLACEHOLDER = new ISmokeTestWidget() {
        public String getIcon() { return null;}

        public boolean isPlaceholder() {return true;}

        public String getDisplayText() {return "";}

        public boolean isVisible() {return false;}
    };
}
