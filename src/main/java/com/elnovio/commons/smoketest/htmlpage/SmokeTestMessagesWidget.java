/*
 * Reads validation messages from a page's messages area, sorted by severity and by source group
 * (current page, destination, unknown). Each message element is checked against the Severity
 * constants in declaration order, the first match wins, and MessagesImpl exposes the resulting
 * immutable multimap as WebMessages. The legacy array joins the source groups with localized
 * headers, and message actions are triggered by setting an event parameter before firing the
 * widget's _act event.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.smoketest.IMessagesHelper;

import gw.api.locale.DisplayKey;
import gw.smoketest.platform.web.WebMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestMessagesWidget extends SmokeTestWidget {

  /**
   * Constant order matters: getMessagesWithin and getAllMessages walk values() in order, so ERROR
   * is checked first and listed first.
   */
  private enum Severity {
    ERROR {
      @Override
      boolean matchesElement(Element element) {
        // Non-displayable messages are filed as errors.
        return element.hasClass("gw-alert-error")
            || element.hasClass("gw-message--non-displayable");
      }
    },
    WARNING {
      @Override
      boolean matchesElement(Element element) {
        return element.hasClass("gw-alert-warning");
      }
    },
    INFO {
      @Override
      boolean matchesElement(Element element) {
        return element.hasClass("gw-alert-info");
      }
    };

    abstract boolean matchesElement(Element element);
  }

  private static class MessagesImpl implements WebMessages {
    /**
     * A severity with no entries yields an empty list from get, so the getters return an empty
     * list rather than null.
     */
    private final ImmutableListMultimap<Severity, String> _messagesBySeverity;

    private MessagesImpl(ImmutableListMultimap<Severity, String> messagesBySeverity) {
      _messagesBySeverity = messagesBySeverity;
    }

    @Override
    public List<String> getAllMessages() {
      // Concatenates errors, then warnings, then info, each kept in document order.
      ImmutableList.Builder<String> builder = ImmutableList.builder();
      for (Severity severity : Severity.values()) {
        builder.addAll(_messagesBySeverity.get(severity));
      }
      return builder.build();
    }

    @Override
    public List<String> getErrorMessages() {
      return _messagesBySeverity.get(Severity.ERROR);
    }

    @Override
    public List<String> getWarningMessages() {
      return _messagesBySeverity.get(Severity.WARNING);
    }

    @Override
    public List<String> getInfoMessages() {
      return _messagesBySeverity.get(Severity.INFO);
    }
  }

  /**
   * DESTINATION has a selector here for the legacy ordering even though getMessagesForSourceType
   * refuses it.
   */
  private static final Map<IMessagesHelper.SourceType, String> SELECTORS_BY_SOURCE_TYPE = ImmutableMap.of(
      IMessagesHelper.SourceType.CURRENT_PAGE, ".gw-MessagesWidget--group-CURRENT_PAGE",
      IMessagesHelper.SourceType.DESTINATION, ".gw-MessagesWidget--group-DESTINATION",
      IMessagesHelper.SourceType.UNKNOWN, ".gw-MessagesWidget--group-UNKNOWN");

  public SmokeTestMessagesWidget(Element element) {
    super(element);
  }

  public boolean isForScreen() {
    // Screen-level message widgets are recognised by an id ending in -_msgs; jsoup gives an empty
    // id when the attribute is absent, which returns false.
    String id = getElement().id();
    return id != null && id.endsWith("-_msgs");
  }

  public void clickWebMessageMatchingAction(SmokeTestPage page, String action) {
    // The action name travels as an event parameter, so it must be set before the event fires on
    // the widget id with _act appended.
    page.setEventParam("action", action);
    page.fireEvent(getElement().id() + "_act", null);
  }

  public List<String> allMessages() {
    return allMessagesStream().collect(Collectors.toList());
  }

  public String[] getMessageArray() {
    return getMessagesAndLabelsInLegacyOrder().stream()
        .toArray(String[]::new);
  }

  public List<String> getDestinationsList() {
    return attrStream(getElement(), "data-gw-nav").collect(Collectors.toList());
  }

  public List<String> getDestinationLabelsList() {
    return attrStream(getElement(), "data-gw-desc").collect(Collectors.toList());
  }

  public WebMessages getAllMessages() {
    return getMessagesWithin(getElement());
  }

  public WebMessages getMessagesForDestination(String destinationLabel) {
    // Only the first element whose data-gw-desc equals the label exactly is read; no match gives
    // the shared empty messages object.
    return getElement().select("[data-gw-desc]")
        .stream()
        .filter(e -> e.attr("data-gw-desc").equals(destinationLabel))
        .findFirst()
        .map(this::getMessagesWithin)
        .orElse(IMessagesHelper.EMPTY_MESSAGES);
  }

  public WebMessages getMessagesForSourceType(IMessagesHelper.SourceType sourceType) {
    // DESTINATION is refused; for the other types only the first element matching the type's
    // selector is read, and no match gives the empty messages object.
    if (sourceType == IMessagesHelper.SourceType.DESTINATION) {
      throw new IllegalArgumentException("Cannot call getMessagesForSourceType with source type DESTINATION");
    }
    Elements elements = selectSourceType(sourceType);
    return elements.isEmpty() ? IMessagesHelper.EMPTY_MESSAGES : getMessagesWithin(elements.first());
  }

  private WebMessages getMessagesWithin(Element element) {
    ImmutableListMultimap.Builder<Severity, String> builder = ImmutableListMultimap.builder();
    element.select(".gw-message--displayable, .gw-message--non-displayable").forEach(el -> {
      // only take the messages from the most specific level possible. An error should not appear in both the
      //   error and non-displayable group
      for (Severity severity : Severity.values()) {
        // The break stops at the first matching severity; an element matching none, such as a
        // displayable message with no alert class, contributes nothing.
        if (severity.matchesElement(el)) {
          // Every .gw-message within the element is filed under the same severity, in document
          // order.
          messageStream(el).forEachOrdered(m -> builder.put(severity, m));
          break;
        }
      }
    });
    return new MessagesImpl(builder.build());
  }

  private List<String> getMessagesAndLabelsInLegacyOrder() {
    List<String> messages = new ArrayList<>();

    Elements currentPageMessages = selectSourceType(IMessagesHelper.SourceType.CURRENT_PAGE);
    Elements destinationMessages = selectSourceType(IMessagesHelper.SourceType.DESTINATION);
    Elements unknownGroupMessages = selectSourceType(IMessagesHelper.SourceType.UNKNOWN);

    // destination headers are always added; the other headers only when there are destination messages
    //    or both current page and unknown messages
    boolean omitHeaders = destinationMessages.isEmpty() &&
        (currentPageMessages.isEmpty() || unknownGroupMessages.isEmpty());

    currentPageMessages.forEach(group -> {
      if (!omitHeaders) {
        messages.add(DisplayKey.get("Java.Validation.Messages.OnCurrentPage"));
      }
      addGroupToMessages(messages, group);
    });

    destinationMessages.forEach(group -> {
      // destinations are always added
      messages.add(DisplayKey.get("Java.Validation.Messages.OnSomePage", group.attr("data-gw-desc")));
      addGroupToMessages(messages, group);
    });

    unknownGroupMessages.forEach(group -> {
      if (!omitHeaders) {
        messages.add(DisplayKey.get("Java.Validation.Messages.UnknownLocation"));
      }
      addGroupToMessages(messages, group);
    });

    return messages;
  }

  private void addGroupToMessages(List<String> messages, Element group) {
    messageStream(group).forEachOrdered(messages::add);
  }

  protected Elements selectSourceType(IMessagesHelper.SourceType sourceType) {
    // Each source type maps to a group class, so several groups of one type, such as one per
    // destination, come back together.
    return getElement().select(SELECTORS_BY_SOURCE_TYPE.get(sourceType));
  }

  private Stream<String> allMessagesStream() {
    return messageStream(getElement());
  }

  Stream<String> nonDisplayableMessages() {
    return displayTextStream(getElement(), ".gw-messages--non-displayable .gw-message");
  }

  protected Stream<String> messageStream(Element el) {
    return displayTextStream(el, ".gw-message");
  }

  /**
   * Each match's text comes from the inherited getDisplayTextForElement, in document order.
   */
  private Stream<String> displayTextStream(Element element, String cssQuery) {
    return element.select(cssQuery)
        .stream()
        .map(this::getDisplayTextForElement);
  }

  private Stream<String> attrStream(Element element, String attrName) {
    // Every element carrying the attribute contributes its value, empty values included, in
    // document order.
    return element.select("[" + attrName + "]")
        .stream()
        .map(e -> e.attr(attrName));
  }
}
