/*
 * Widget contract that adds a check for whether the widget is editable.
 */
package com.elnovio.commons.smoketest.htmlpage;

public interface ISmokeTestEditableWidget extends ISmokeTestWidget {
    boolean isEditable();
}
