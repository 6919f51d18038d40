package com.elnovio.commons.smoketest;

import com.google.common.collect.ImmutableList;

import gw.smoketest.platform.web.PCFElementId;
import gw.smoketest.platform.web.WebMessages;

import java.util.List;

/**
 * Reads the messages widgets of the current page, by severity and by the page the messages are
 * about.
 */
public interface IMessagesHelper {

  /**
   * Where the messages of a group come from: the page shown, another page (a destination) or no
   * known page.
   */
  enum SourceType {
    CURRENT_PAGE,
    DESTINATION,
    UNKNOWN
  }

  /**
   * The result for a missing widget or group: no messages of any severity.
   */
  WebMessages EMPTY_MESSAGES = new WebMessages() {
    // Immutable lists, so callers cannot add messages to this shared constant.
    public List<String> getAllMessages() { return ImmutableList.of(); }

    public List<String> getErrorMessages() { return ImmutableList.of(); }

    public List<String> getWarningMessages() { return ImmutableList.of(); }

    public List<String> getInfoMessages() { return ImmutableList.of(); }
  };

  void clickWebMessageMatchingAction(PCFElementId id, String actionFragment);

  /**
   * The messages as a plain array, with no split by severity.
   */
  String[] getMessageArray(PCFElementId id);

  WebMessages getAllMessages(PCFElementId id);

  WebMessages getMessagesForDestination(PCFElementId id, String destination);

  /**
   * Narrows the messages to one SourceType. UNKNOWN covers groups with no known page.
   */
  WebMessages getMessagesForSourceType(PCFElementId id, SourceType sourceType);

  List<String> getMessageLocations(PCFElementId id);

  List<String> getDestinationLabels(PCFElementId id);
}
