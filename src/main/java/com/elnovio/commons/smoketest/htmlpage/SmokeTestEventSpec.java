/*
 * Parses an event spec attribute into space-separated tokens, the first being the event type and
 * the rest name:value arguments, and runs it against a SmokeTestPage. execute first asks the page
 * to confirm any message on an enclosing data-gw-confirm attribute and stops if it is refused. It
 * then runs the pending action and dispatches on the type: firing, refresh, download and sum
 * updates go to the page, several client-side types do nothing, and anything else goes back to the
 * owning widget.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Joiner;

import java.util.Optional;

import org.jsoup.nodes.Element;

public class SmokeTestEventSpec {
  static public String CHANGE_ATTRIBUTE = "data-gw-change";

  private final SmokeTestWidget _owner;
  private final Element _element;
  private final String[] _parts;

  public SmokeTestEventSpec(SmokeTestWidget owner, Element element, String specAttributeName) {
    this._owner = owner;
    this._element = element;
    String spec = element.attr(specAttributeName);
    if (spec == null) {
      throw new IllegalArgumentException(element + " does not have a " + specAttributeName + " attribute");
    }
    _parts = spec.split("\\s+");
  }

  public void execute(SmokeTestPage page, Optional<Runnable> pendingAction) {
    if (hasCanceledConfirmation(page)) {
      return;
    }
    // The pending action runs only after confirmation and before the event is dispatched, so its
    // changes are in place when the event fires.
    pendingAction.ifPresent(Runnable::run);
    String eventType = getEventType();
    if (eventType.equals("fireEvent")) {
      fireEvent(page);
    } else if (eventType.equals("logout")) {
      fireEvent(page);
    } else if (eventType.equals("refresh")) {
      page.refresh(_element.id());
    } else if (eventType.equals("noOp")) {
      // no event behavior
    } else if (eventType.startsWith("gwFlags.")) {
      // nothing to execute
    } else if (eventType.equals("gwListView.checkBoxChanged")) {
      // nothing to execute
    } else if (eventType.equals("toggleMenu")) {
      // nothing to execute
    } else if (eventType.equals("gwFileValue.downloadHandler")) {
      downloadDocument(page);
    } else if (eventType.equals("gwSumReflection.updateValue")) {
      updateSum(page);
    } else {
      _owner.executeWidgetEvent(page, this);
    }
  }

  public String getEventType() {
    return _parts[0];
  }

  public Optional<String> arg(String name) {
    int index = argIndex(name);
    // For token id:^ and name id, substring skips the name and colon and returns "^".
    return index < 0 ? Optional.empty() : Optional.of(_parts[index].substring(name.length() + 1));
  }

  public String targetId() {
    // An id of ^ stands for the nearest ancestor that has an id attribute; with no id argument the
    // element's own id is used.
    return arg("id")
            .map(id -> "^".equals(id) ? enclosingId() : id)
            .orElse(_element.id());
  }

  public String eventSource() {
    // With no suffix argument, _act is appended, so target foo gives event source foo_act.
    return targetId() +
            arg("suffix").orElse("_act");
  }

  public void fireEvent(SmokeTestPage page) {
    page.fireEvent(eventSource(), arg("poctarget").orElse(""));
  }

  public void downloadDocument(SmokeTestPage page) {
    page.download(targetId(), eventSource());
  }

  private String enclosingId() {
    return ElementFind.enclosingWithAttribute(_element.parent(), "id")
            .map(Element::id)
            .orElseThrow(() -> new IllegalStateException("No enclosing element with id"));
  }

  private void updateSum(SmokeTestPage page) {
    page.updateSumValue(_element.id(), arg("sumValueWidgetId").orElse(""));
  }

  private boolean hasCanceledConfirmation(SmokeTestPage page) {
    return ElementFind.enclosingAttribute(_element, "data-gw-confirm")
            .map(confirmMessage -> !page.confirm(confirmMessage))
            .orElse(false);
  }

  private int argIndex(String argName) {
    // Index 0 holds the event type, so the search starts at 1. A token must be the name followed
    // directly by a colon, so name id does not match token idx:1.
    for (int i = 1; i < _parts.length; i++) {
      String part = _parts[i];
      if (!part.startsWith(argName)) {
        continue;
      }
      if (part.length() <= argName.length()) {
        continue;
      }
      if (part.charAt(argName.length()) != ':') {
        continue;
      }
      return i;
    }
    return -1;
  }

  @Override
  public String toString() {
    return Joiner.on(" ").join(_parts);
  }
}
