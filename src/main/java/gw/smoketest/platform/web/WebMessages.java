package gw.smoketest.platform.web;

import java.util.List;

/**
 * The messages a page shows, all of them and by severity.
 */
public interface WebMessages {

  /**
   * Errors first, then warnings, then info messages.
   */
  List<String> getAllMessages();

  /**
   * Each of these holds one severity. Together, in this order, they make up getAllMessages.
   */
  List<String> getErrorMessages();

  List<String> getWarningMessages();

  List<String> getInfoMessages();
}
