/*
 * Wraps one messages widget, identified by its element id, and answers each query by asking the
 * helper's messages helper anew, so nothing is cached between calls.
 */
package gw.smoketest.platform.web;

import com.elnovio.commons.smoketest.BrowserlessSmokeTestHelperBase;
import com.elnovio.commons.smoketest.IMessagesHelper;

import java.util.List;

/**
 * The messages widget of a page, read from the page the helper shows when a method is called.
 */
public class MessagesElement implements WebMessages {

  private final BrowserlessSmokeTestHelperBase _helper;
  private final PCFElementId _id;

  public MessagesElement(BrowserlessSmokeTestHelperBase helper, PCFElementId id) {
    _helper = helper;
    _id = id;
  }

  public List<String> getAllMessages() {
    return allMessages().getAllMessages();
  }

  /**
   * The severity getters each fetch the full message set first and then read one severity from it,
   * so two calls may see different pages.
   */
  public List<String> getErrorMessages() {
    return allMessages().getErrorMessages();
  }

  public List<String> getWarningMessages() {
    return allMessages().getWarningMessages();
  }

  public List<String> getInfoMessages() {
    return allMessages().getInfoMessages();
  }

  public List<String> getDestinationLabels() {
    return _helper.getMessagesHelper().getDestinationLabels(_id);
  }

  /**
   * Returns the messages filtered by where they came from; the result is itself a WebMessages and
   * can be split by severity again.
   */
  public WebMessages getMessagesForCurrentPage() {
    return _helper.getMessagesHelper().getMessagesForSourceType(_id, IMessagesHelper.SourceType.CURRENT_PAGE);
  }

  public WebMessages getMessagesForUnknownPage() {
    return _helper.getMessagesHelper().getMessagesForSourceType(_id, IMessagesHelper.SourceType.UNKNOWN);
  }

  public WebMessages getMessagesForDestination(String destinationLabel) {
    return _helper.getMessagesHelper().getMessagesForDestination(_id, destinationLabel);
  }

  private WebMessages allMessages() {
    return _helper.getMessagesHelper().getAllMessages(_id);
  }
}
