/*
 * Wraps a detail view row used as a clickable item rather than a value holder: it counts as
 * disabled once selected and is never editable. Its value, label, icon and value-visibility
 * queries all throw.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * Wrapper to use for detail view rows.
 */
public class SmokeTestViewDetailRow extends SmokeTestSimpleActionWidget implements ISmokeTestValueWidget {

  public SmokeTestViewDetailRow(final Element row) {
    super(row);
  }

  @Override
  public boolean isDisabled() {
    // Selection is the only disabling condition checked.
    return getElement().hasClass("gw-selected");
  }

  @Override
  public String getValue() {
    throw notSupported();
  }


  @Override
  public void setValue(final SmokeTestPage page, final String newValue) {
    throw notSupported();
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public String getLabel() {
    throw notSupported();
  }

  @Override
  public String getIcon() {
    throw notSupported();
  }

  @Override
  public boolean isValueVisible() {
    throw notSupported();
  }
}
