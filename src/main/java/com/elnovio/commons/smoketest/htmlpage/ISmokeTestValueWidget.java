package com.elnovio.commons.smoketest.htmlpage;

/**
 * Sub-interface for all widgets which have a data value and a label
 */
public interface ISmokeTestValueWidget extends ISmokeTestActionWidget, ISmokeTestSettableWidget, ISmokeTestEditableWidget, ISmokeTestValueContainingWidget {
    /**
     * Combines action, settable, editable and value-visibility contracts with a label and icon.
     */
    String getLabel();

    String getIcon();
}
