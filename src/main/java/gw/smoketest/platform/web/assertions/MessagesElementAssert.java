package gw.smoketest.platform.web.assertions;

import com.google.common.base.Strings;

import gw.smoketest.platform.web.MessagesElement;
import gw.smoketest.platform.web.WebMessages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.fest.assertions.Assert;
import org.fest.assertions.Assertions;

/**
 * Fluent assertions over a MessagesElement. Checks can be narrowed to a destination view, and
 * expected strings are whitespace-normalized before comparison.
 */
public class MessagesElementAssert extends Assert {

  private final MessagesElement _element;

  /**
   * Message severity level, with mappings to the full list and list accessor on {@link WebMessages}.
   */
  private enum SeverityGroup {
    /**
     * The name is the word used in failure messages, and the accessor picks the matching list from
     * whatever view is current.
     */
    ALL("overall", WebMessages::getAllMessages),
    ERROR("error", WebMessages::getErrorMessages),
    WARNING("warning", WebMessages::getWarningMessages),
    INFO("info", WebMessages::getInfoMessages);

    private final String _name;
    private final Function<WebMessages, List<String>> _messageAccessor;

    public String getName() {
      return _name;
    }

    public Function<WebMessages, List<String>> getMessageAccessor() {
      return _messageAccessor;
    }

    SeverityGroup(String name, Function<WebMessages, List<String>> messageAccessor) {
      _name = name;
      _messageAccessor = messageAccessor;
    }
  }

  // This can be overridden during an assertion chain.
  private WebMessages _currentView;
  /**
   * Null means no restriction; it drives the " for '...'" suffix in failure messages.
   */
  private String _currentViewName;

  public MessagesElementAssert(MessagesElement element) {
    _element = element;
    // Start unrestricted so _currentView is never null, provided the element is non-null.
    removeRestriction();
  }

  public MessagesElementAssert as(String description) {
    description(description);
    return this;
  }

  /**
   * Verifies that the actual {@link MessagesElement} is not null.
   */
  public MessagesElementAssert isNotNull() {
    // Must run before any _currentView use, because a null element also leaves the view null.
    if (_element == null) {
      fail("messages element is null");
    }
    return this;
  }

  // ===== Overall (all severity levels) assertions. =====

  /**
   * Verifies that the actual {@link MessagesElement} has no messages at all (any severity level).
   */
  public MessagesElementAssert hasNoMessages() {
    return hasMessageCount(0);
  }

  /**
   * Verifies that the actual {@link MessagesElement} has the given number of messages (any severity level).
   *
   * @param expected number to check
   */
  public MessagesElementAssert hasMessageCount(int expected) {
    return hasMessageCountImpl(SeverityGroup.ALL, expected);
  }


  // ===== Error assertions. =====

  /**
   * Verifies that the actual {@link MessagesElement} has no messages at error severity.
   */
  public MessagesElementAssert hasNoErrorMessages() {
    return hasErrorMessageCount(0);
  }

  /**
   * Verifies that the actual {@link MessagesElement} has the given number of messages at error severity.
   *
   * @param expected number to check
   */
  public MessagesElementAssert hasErrorMessageCount(int expected) {
    return hasMessageCountImpl(SeverityGroup.ERROR, expected);
  }

  // ===== Warning assertions. =====

  /**
   * Verifies that the actual {@link MessagesElement} has no messages at warning severity.
   */
  public MessagesElementAssert hasNoWarningMessages() {
    return hasWarningMessageCount(0);
  }

  /**
   * Verifies that the actual {@link MessagesElement} has the given number of messages at warning severity.
   *
   * @param expected number to check
   */
  public MessagesElementAssert hasWarningMessageCount(int expected) {
    return hasMessageCountImpl(SeverityGroup.WARNING, expected);
  }

  // ===== Info assertions. =====

  /**
   * Verifies that the actual {@link MessagesElement} has no messages at info severity.
   */
  public MessagesElementAssert hasNoInfoMessages() {
    return hasInfoMessageCount(0);
  }

  /**
   * Verifies that the actual {@link MessagesElement} has the given number of messages at info severity.
   *
   * @param expected number to check
   */
  public MessagesElementAssert hasInfoMessageCount(int expected) {
    return hasMessageCountImpl(SeverityGroup.INFO, expected);
  }

  // ===== Message assertions. =====

  /**
   * Verifies that the actual {@link MessagesElement} contains the given message (any severity level).
   *
   * @param message to grab from message list
   */
  public MessagesElementAssert hasMessage(String message) {
    return hasMessageImpl(SeverityGroup.ALL, message);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given message at error severity.
   *
   * @param message to grab from message list
   */
  public MessagesElementAssert hasErrorMessage(String message) {
    return hasMessageImpl(SeverityGroup.ERROR, message);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given message at warning severity.
   *
   * @param message to grab from message list
   */
  public MessagesElementAssert hasWarningMessage(String message) {
    return hasMessageImpl(SeverityGroup.WARNING, message);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given message at info severity.
   *
   * @param message to grab from message list
   */
  public MessagesElementAssert hasInfoMessage(String message) {
    return hasMessageImpl(SeverityGroup.INFO, message);
  }

  // ===== Message assertions (fuzzy). =====

  /**
   * Verifies that the actual {@link MessagesElement} contains the given substring in any message at any severity level.
   *
   * @param substring to grab from message list
   */
  public MessagesElementAssert hasMessageContaining(String substring) {
    return hasMessageContainingImpl(SeverityGroup.ALL, substring);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given substring in any message at error severity.
   *
   * @param substring to grab from message list
   */
  public MessagesElementAssert hasErrorMessageContaining(String substring) {
    return hasMessageContainingImpl(SeverityGroup.ERROR, substring);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given substring in any message at warning severity.
   *
   * @param substring to grab from message list
   */
  public MessagesElementAssert hasWarningMessageContaining(String substring) {
    return hasMessageContainingImpl(SeverityGroup.WARNING, substring);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given substring in any message at info severity.
   *
   * @param substring to grab from message list
   */
  public MessagesElementAssert hasInfoMessageContaining(String substring) {
    return hasMessageContainingImpl(SeverityGroup.INFO, substring);
  }

  // ===== List assertions. =====

  /**
   * Verifies that the actual {@link MessagesElement} contains the given messages (any severity level).
   *
   * @param messages to check
   */
  public MessagesElementAssert hasMessages(List<String> messages) {
    return hasMessagesImpl(SeverityGroup.ALL, messages);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given messages at error severity.
   *
   * @param messages to check
   */
  public MessagesElementAssert hasErrorMessages(List<String> messages) {
    return hasMessagesImpl(SeverityGroup.ERROR, messages);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given messages at warning severity.
   *
   * @param messages to check
   */
  public MessagesElementAssert hasWarningMessages(List<String> messages) {
    return hasMessagesImpl(SeverityGroup.WARNING, messages);
  }

  /**
   * Verifies that the actual {@link MessagesElement} contains the given messages at info severity.
   *
   * @param messages to check
   */
  public MessagesElementAssert hasInfoMessages(List<String> messages) {
    return hasMessagesImpl(SeverityGroup.INFO, messages);
  }

  // ===== Do not have message assertions. =====

  /**
   * Verifies that the actual {@link MessagesElement} does not contain the given message (any severity level).
   *
   * @param message to grab from message list
   */
  public MessagesElementAssert doesNotHaveMessage(String message) {
    isNotNull();

    // Negative checks look only at the overall list of the current view, not at a single severity.
    List<String> messages = _currentView.getAllMessages();
    if (stringListContains(messages, message)) {
      String reason = String.format("did not expect overall message list%s to include message <%s>, but it did: <%s>",
          forViewName(),
          message,
          messages);

      fail(reason);
    }

    return this;
  }

  /**
   * Verifies that the actual {@link MessagesElement} does not contain the given substring in any message (any severity
   * level).
   *
   * @param substring to grab from message list
   */
  public MessagesElementAssert doesNotHaveMessageContaining(String substring) {
    isNotNull();

    List<String> messages = _currentView.getAllMessages();
    if (stringListContainsSubstring(messages, substring)) {
      String reason = String.format("did not expect overall message list%s to include message containing <%s>, but it "
              + "did: <%s>",
          forViewName(),
          substring,
          messages);

      fail(reason);
    }

    return this;
  }

  // ===== Destination label assertions. =====

  public MessagesElementAssert hasDestinationLabelCount(int count) {
    // Destination label checks always read the whole element and ignore any restriction set
    // earlier in the chain.
    isNotNull();

    // NOTE:  MessageElement.getDestinationLabels() does not take into account the assert chain filter.
    List<String> allLabels = _element.getDestinationLabels();
    int actual = allLabels.size();

    if (count != actual) {
      String reason = String.format("expected <%d> destination labels but there were <%d>: %s", count, actual,
          allLabels);

      fail(reason);
    }

    return this;
  }

  public MessagesElementAssert hasDestinationLabel(String label) {
    isNotNull();

    List<String> allLabels = _element.getDestinationLabels();
    if (!stringListContains(allLabels, label)) {
      String reason = String.format("expected destination labels to contain <%s>, but labels were <%s>", label,
          allLabels);

      fail(reason);
    }

    return this;
  }

  public MessagesElementAssert hasDestinationLabels(List<String> labels) {
    isNotNull();

    List<String> actual = _element.getDestinationLabels();
    // Set equality, so the listed labels must be the only labels present, not merely a subset.
    if (!compareMessages(actual, labels)) {
      String reason = String.format("expected destination labels to contain messages <%s>, but were <%s>",
          labels,
          actual);

      fail(reason);
    }

    return this;
  }

  // ===== Filter by destination label assertions. =====

  /**
   * Remove any previously specified filters on {@link WebMessages} operations.
   */
  public MessagesElementAssert removeRestriction() {
    // Called from the constructor; with a null element this stores null, which isNotNull later
    // reports.
    _currentView = _element;
    _currentViewName = null;
    return this;
  }

  /**
   * Restrict subsequent {@link WebMessages} operations to the current page or dialog destination.
   */
  public MessagesElementAssert restrictToCurrentPage() {
    _currentView = _element.getMessagesForCurrentPage();
    _currentViewName = "Current Page";
    return this;
  }

  /**
   * Restrict subsequent {@link WebMessages} operations to messages tagged as having no page.
   */
  public MessagesElementAssert restrictToUnknownPage() {
    _currentView = _element.getMessagesForUnknownPage();
    _currentViewName = "Unknown";
    return this;
  }

  /**
   * Restrict subsequent {@link WebMessages} operations to the given page or dialog destination.
   *
   * @param destinationLabel label that identifies a target page, dialog or widget
   */
  public MessagesElementAssert restrictToDestinationLabel(String destinationLabel) {
    _currentView = _element.getMessagesForDestination(destinationLabel);
    _currentViewName = destinationLabel;
    return this;
  }

  // ===== Private assertion implementation. =====

  private MessagesElementAssert hasMessageCountImpl(SeverityGroup severityGroup, int expected) {
    isNotNull();

    String name = severityGroup.getName();
    List<String> messages = severityGroup.getMessageAccessor().apply(_currentView);

    int actual = messages.size();
    String message = String.format("expected %s message count%s to be <%d> but was <%d>: %s",
        name,
        forViewName(),
        expected,
        actual,
        messages);

    // Delegates to FEST so the description given with as() is kept while the detailed message
    // replaces the default one.
    Assertions.assertThat(actual).as(description()).overridingErrorMessage(message).isEqualTo(expected);
    return this;
  }

  private MessagesElementAssert hasMessageImpl(SeverityGroup severityGroup, String message) {
    isNotNull();

    String name = severityGroup.getName();
    List<String> actualMessages = severityGroup.getMessageAccessor().apply(_currentView);

    if (!stringListContains(actualMessages, message)) {
      String reason = String.format("expected %s message list%s to include message <%s>, but was <%s>",
          name,
          forViewName(),
          message,
          actualMessages);

      fail(reason);
    }

    return this;
  }

  private MessagesElementAssert hasMessageContainingImpl(SeverityGroup severityGroup, String substring) {
    isNotNull();

    String name = severityGroup.getName();
    List<String> actualMessages = severityGroup.getMessageAccessor().apply(_currentView);

    if (!stringListContainsSubstring(actualMessages, substring)) {
      String reason = String.format("expected %s message list%s to include message containing <%s>, but was <%s>",
          name,
          forViewName(),
          substring,
          actualMessages);

      fail(reason);
    }

    return this;
  }

  private MessagesElementAssert hasMessagesImpl(SeverityGroup severityGroup, List<String> messages) {
    isNotNull();

    List<String> actual = severityGroup.getMessageAccessor().apply(_currentView);

    if (!compareMessages(actual, messages)) {
      String reason = String.format("expected %s message list%s to contain messages <%s>, but was <%s>",
          severityGroup.getName(),
          forViewName(),
          messages,
          actual);

      fail(reason);
    }

    return this;
  }

  /**
   * Generate a string describing the current view name.  If no name is set, the empty string is returned;
   */
  private String forViewName() {
    // Example: restricted to "Current Page", this gives " for 'Current Page'".
    return isRestrictedView() ? " for '" + _currentViewName + "'" : "";
  }

  /**
   * Return true if the {@link #_currentView} has been restricted in any way.
   */
  private boolean isRestrictedView() {
    return _currentViewName != null;
  }

  /**
   * Check that the {@code actual} message collection contains the same messages as the {@code expected} message list.
   * The check is unordered and subsequently insensitive to duplicates.
   *
   * @param actual list of messages
   * @param expected list of messages to compare
   * @return true if both collections contain the same messages; false otherwise.
   * @see MessagesElementAssert#collapseSpaces(String)
   */
  private boolean compareMessages(List<String> actual, List<String> expected) {
    // Only expected strings are normalized; actual strings are compared as returned, so actual
    // text with extra spaces never matches. Duplicates and order are ignored on both sides.
    Set<String> expectedAsSet = expected
        .stream()
        .map(this::collapseSpaces)
        .collect(Collectors.toSet());

    return expectedAsSet.equals(new HashSet<>(actual));
  }

  /**
   * Returns true if the given {@code actualList} of strings contains ({@linkplain String#equals(Object) equals}) a
   * given {@code expectedMember} string.
   *
   * @param actualList      list of message strings
   * @param expectedMember  single message string
   * @see MessagesElementAssert#collapseSpaces(String)
   */
  private boolean stringListContains(List<String> actualList, String expectedMember) {
    // Exact match after normalizing just the expected string.
    return actualList.contains(collapseSpaces(expectedMember));
  }

  /**
   * Returns true if any string in the given {@code actualList} contains ({@linkplain String#contains(CharSequence)
   * contains}) the given {@code expectedSubstring}.
   *
   * @param actualList         list of message strings
   * @param expectedSubstring  single substring to look for
   * @see MessagesElementAssert#collapseSpaces(String)
   */
  private boolean stringListContainsSubstring(List<String> actualList, String expectedSubstring) {
    String normalizedSubstring = collapseSpaces(expectedSubstring);
    // An empty normalized substring matches whenever the list is non-empty.
    return actualList.stream().anyMatch(s -> s.contains(normalizedSubstring));
  }

  /**
   * Find any runs of white-space characters that are containing within the given message and replace them with either
   * the empty string, a single space or a collection of newline characters, as follows.
   *
   * <ul>
   *   <li>Runs of spaces or tabs without newlines that start the message are replaced by the empty string.</li>
   *   <li>Runs of spaces or tabs without newlines that end the message are replaced by the empty string.</li>
   *   <li>Runs of spaces containing no newlines are replaced by a single " " character.</li>
   *   <li>Runs of mixed spaces, tabs and newlines are replaced by a collection of "\n" characters totaling to the number of newlines after removing spaces and tabs.</li>
   *   <li>Runs of such pure newlines are left alone.</li>
   * </ul>
   *
   * @param message       the message to “normalize” (trim spaces between words or lines)
   * @return the updated message
   */
  private String collapseSpaces(String message) {

    // StringBuffer is used because this Matcher append API only accepts that type.
    StringBuffer result = new StringBuffer();
    Matcher matcher = MULTIPLE_SPACES.matcher(message);
    while (matcher.find()) {

      String whitespace = matcher.group();
      // Runs touching either end are dropped instead of turned into a space, unless they contain
      // newlines.
      boolean atStartOrEnd = matcher.start() == 0 || matcher.end() == message.length();

      // Count the newline characters.
      int newlines = whitespace.chars().reduce(0, (left, right) -> left + (right == '\n' ? 1 : 0));

      // Newline count wins over position. For example, " \t\n \n" becomes "\n\n" anywhere, and "a
      // \t b" becomes "a b".
      String collapsed = newlines > 0 ? Strings.repeat("\n", newlines) : atStartOrEnd ? "" : " ";
      // The replacement has no '$' or '\\', so appendReplacement takes it literally.
      matcher.appendReplacement(result, collapsed);
    }

    matcher.appendTail(result);

    return result.toString();
  }

  /**
   * The \s class includes tabs and carriage returns; MULTILINE has no effect without anchors.
   */
  private static final Pattern MULTIPLE_SPACES = Pattern.compile("\\s+", Pattern.MULTILINE);
}
