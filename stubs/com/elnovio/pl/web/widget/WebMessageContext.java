// Stand-in for the platform's holder of the messages shown in a part of a page.
package com.elnovio.pl.web.widget;

import java.util.ArrayList;
import java.util.List;

public class WebMessageContext {
  private final List<String> _messages = new ArrayList<String>();

  public void addMessage(String message) {
    _messages.add(message);
  }

  public List<String> getMessages() {
    return _messages;
  }
}
