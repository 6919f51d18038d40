/*
 * Contract for widgets that can be clicked, report being disabled, or open a menu.
 */
package com.elnovio.commons.smoketest.htmlpage;

public interface ISmokeTestActionWidget extends ISmokeTestWidget {
    void click(SmokeTestPage page);

    boolean isDisabled();

    void openMenu(SmokeTestPage page);

    boolean hasMenu(SmokeTestPage page);
}
