/*
 * Widget contract for reading and setting a string value; getAltValue defaults to null.
 */
package com.elnovio.commons.smoketest.htmlpage;

public interface ISmokeTestSettableWidget extends ISmokeTestWidget {
    String getValue();

    void setValue(SmokeTestPage page, String newValue);

    default String getAltValue() {return null;}
}
