/*
 * Wraps a file-upload widget: getInput returns the text input, so inherited reading uses it.
 * setValue always throws, and the widget is editable only when a file input exists without a
 * readonly attribute.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * A wrapper for Widget that has an input[type='file'] element.
 */
public class SmokeTestFileValueWidget extends SmokeTestSimpleValueWidget {

  private final Element _fileInput;
  private final Element _textInput;

  public SmokeTestFileValueWidget(Element element) {
    super(element);
    _fileInput = element.select("input[type='file']").first();
    _textInput = element.select("input[type='text']").first();
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    throw notSupported();
  }

  @Override
  public boolean isEditable() {
    return _fileInput != null && !_fileInput.hasAttr("readonly");
  }

  @Override
  protected Element getInput() {
    return _textInput;
  }
}
