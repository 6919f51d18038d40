/*
 * Widget contract that reports whether the widget's value is currently visible.
 */
package com.elnovio.commons.smoketest.htmlpage;

public interface ISmokeTestValueContainingWidget extends ISmokeTestWidget {
    boolean isValueVisible();
}
