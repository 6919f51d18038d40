/*
 * Wraps one parsed jsoup Document and lets smoke tests read and drive the page without a browser.
 * The typed helpers and the cached widgets all work through this object. Input for the server is
 * gathered by getValues from every submittable element in the document and passed to the AJAX,
 * download or upload handler. When returned markup arrives, replaceHtmlById swaps it in, checks
 * that exactly one element with the same id took the old one's place, and resets the cached state
 * that could point at removed nodes. Confirmation dialogs are simulated with a pending message and
 * a one-shot cancel flag.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elnovio.commons.smoketest.IBadgeHelper;
import com.elnovio.commons.smoketest.IDetailViewHelper;
import com.elnovio.commons.smoketest.IMessagesHelper;
import com.elnovio.commons.smoketest.IPagingHelper;
import com.elnovio.commons.smoketest.IPerformanceIndicatorHelper;
import com.elnovio.commons.smoketest.IPickerHelper;
import com.elnovio.commons.smoketest.ISelectHelper;
import com.elnovio.commons.smoketest.ITileHelper;
import com.elnovio.commons.smoketest.ITreeViewHelper;
import com.elnovio.pl.web.render.client.Command;

import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.smoketest.platform.web.PCFElementId;
import gw.testharness.ISmokeTestHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.parser.Tag;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;

/**
 * Represents an HTML page in a smoke test, with convenience methods for interacting with
 * the DOM.
 */
public class SmokeTestPage {

  /**
   * Longest widget text, in characters, quoted in a wrong-type error before it is cut off and
   * ended with "...".
   */
  private static final int ELEMENT_STRING_LENGTH = 500;

  // finds submittable form elements
  private static final Evaluator SUBMITTABLE_ELEMENT = new Evaluator() {
    @Override
    @SuppressWarnings("ResultValueOfMethodCallIgnored")
    public boolean matches(Element root, Element element) {
      org.jsoup.parser.Tag tag = element.tag();
      if (tag.isFormListed()) {
        // A select counts only when some option carries the selected attribute, so a select with
        // nothing selected adds no value to the submission; every other form-listed tag is
        // submitted.
        if ("select".equals(tag.getName())) { // only take selected options
          Elements options = element.select("option[selected]");
          return options.size() > 0;
        } else {
          return true;
        }
      }
      return false;
    }
  };

  private final Document _document;
  private final FormElement _form;
  private final ISmokeTestAjaxRequestHandler _ajaxHandler;
  private final ISmokeTestDownloadHandler _downloadHandler;
  private final ISmokeTestUploadHandler _uploadHandler;
  /**
   * Field initializers run before the constructor body, so these helpers receive the page before
   * _document and _form are assigned.
   */
  private final SmokeTestPageValueHelper _valueHelper = new SmokeTestPageValueHelper(this);
  private final SmokeTestPagePickerHelper _pickerHelper = new SmokeTestPagePickerHelper(this);
  private final SmokeTestPageDateValueHelper _dateValueHelper = new SmokeTestPageDateValueHelper(this);
  private final SmokeTestPageTileHelper _tileHelper = new SmokeTestPageTileHelper(this);
  private final SmokeTestPagePerformanceIndicatorHelper _performanceIndicatorHelper = new SmokeTestPagePerformanceIndicatorHelper(this);
  private final SmokeTestPageBadgeHelper _badgeHelper = new SmokeTestPageBadgeHelper(this);
  private final SmokeTestPageSelectHelper _selectHelper = new SmokeTestPageSelectHelper(this);
  private final SmokeTestPageTreeViewHelper _treeViewHelper = new SmokeTestPageTreeViewHelper(this);
  private final SmokeTestPageMessagesHelper _messagesHelper = new SmokeTestPageMessagesHelper(this);
  private final SmokeTestPagePagingHelper _pagingHelper = new SmokeTestPagePagingHelper(this);
  /**
   * The two reflection helpers are built in the constructor because they need the request handlers
   * passed in there.
   */
  private final SmokeTestPageReflectionHelper _reflectionHelper;
  private final SmokeTestPageSumReflectionHelper _sumReflectionHelper;
  private final SmokeTestPageDetailViewHelper _detailViewHelper = new SmokeTestPageDetailViewHelper(this);

  /**
   * Widgets keyed by old-style id; filled lazily by findWidget and emptied whenever
   * replaceHtmlById changes the DOM.
   */
  private final Map<String, ISmokeTestWidget> _widgetCache = new HashMap<>();
  private String _pageName = null;
  /**
   * One-shot flag read and reset by confirm, so only the next confirmation is answered with
   * cancel.
   */
  private boolean _chooseCancelOnNextConfirmation = false;
  /**
   * Pending confirmation text; a non-null value means a dialog counts as showing until
   * getAndClearConfirmationMessage or clearAnyConfirmation resets it.
   */
  private String _confirmationMessage = null;

  public SmokeTestPage(Document document, ISmokeTestAjaxRequestHandler ajaxHandler,
      ISmokeTestDownloadHandler downloadHandler, ISmokeTestUploadHandler uploadHandler,
      ISmokeTestReflectionRequestHandler reflectionRequestHandler,
      ISmokeTestSumReflectionRequestHandler sumReflectionRequestHandler) {
    _document = document;
    // The root form is looked up by id and cast; replaceHtmlById later clears its element list.
    _form = (FormElement) document.getElementById("gw-root-form");
    _ajaxHandler = ajaxHandler;
    _downloadHandler = downloadHandler;
    _uploadHandler = uploadHandler;
    _reflectionHelper = new SmokeTestPageReflectionHelper(this, reflectionRequestHandler);
    // Starts reflection listeners for the whole body once; after that, only replaced subtrees are
    // updated.
    _reflectionHelper.update(_document.body());
    _sumReflectionHelper = new SmokeTestPageSumReflectionHelper(this, sumReflectionRequestHandler);
  }

  public String getPageName() {
    // Computed once and cached until replaceHtmlById resets it to null.
    if (_pageName == null) {
      // The name comes from the first screen in the center panel. Because jsoup attr returns an
      // empty string for a missing attribute, the redirect fallback is reached only when there is
      // no such screen or it has no direct .gw-location-name child.
      Element centerPanelScreen = _document.select("#gw-center-panel .gw-ScreenWidget").first();
      String pageName = centerPanelScreen == null ? null : getScreenName(centerPanelScreen);
      if (pageName == null) {
        pageName = getExitPointName();
      }
      // With neither a screen name nor a redirect exit point, "Unknown" is cached so the lookup is
      // not repeated.
      _pageName = pageName != null ? pageName : "Unknown";
    }
    return _pageName;
  }

  public String getCurrentWorksheetName() {
    // Same lookup as the page name but in the south panel, not cached, and returning null when no
    // worksheet screen is present.
    Element worksheetScreen = _document.select("#gw-south-panel .gw-ScreenWidget").first();
    return worksheetScreen == null ? null : getScreenName(worksheetScreen);
  }

  private String getScreenName(Element screen) {
    // Only a direct child with class gw-location-name counts, so names of nested screens are not
    // picked up.
    Element locationNameElement = screen.select("> .gw-location-name").first();
    if (locationNameElement != null) {
      return locationNameElement.attr("data-gw-location-name");
    } else {
      return null;
    }
  }

  private String getExitPointName() {
    // Needs the gw-clientCommands element, because getClientCommands uses getById; a REDIRECT
    // command whose args lack exitPoint makes getString throw.
    final JSONObject redirectArguments = getClientCommands().get(Command.REDIRECT);
    return redirectArguments != null ? redirectArguments.getString("exitPoint") : null;
  }

  public ISelectHelper getSelectHelper() {
    return _selectHelper;
  }

  public SmokeTestPageValueHelper getValueHelper() {
    return _valueHelper;
  }

  public SmokeTestPageDateValueHelper getDateValueHelper() {
    return _dateValueHelper;
  }

  public IPagingHelper getPagingHelper() {
    return _pagingHelper;
  }

  public ITreeViewHelper getTreeViewHelper() {
    return _treeViewHelper;
  }

  public IMessagesHelper getMessagesHelper() { return _messagesHelper; }

  public ITileHelper getTileHelper() {
    return _tileHelper;
  }

  public IPerformanceIndicatorHelper getPerformanceIndicatorHelper() {
    return _performanceIndicatorHelper;
  }

  public IBadgeHelper getBadgeHelper() {
    return _badgeHelper;
  }

  public IDetailViewHelper getDetailViewHelper() {
    return _detailViewHelper;
  }

  public IPickerHelper getPickerHelper() { return _pickerHelper; }

  public void replaceHtmlById(String id, String newContent) {
    // Throws IllegalArgumentException when no element has the id, before anything is changed.
    Element target = getById(id);
    Element parent = target.parent();
    Elements originalSiblings = parent.children();
    int targetIndex = target.elementSiblingIndex();
    // Inserting after the target and then removing it leaves the new markup at the target's old
    // child index, which verifyReplacement and the reflection update depend on.
    target.after(newContent);
    target.remove();
    verifyReplacement(id, parent, targetIndex, originalSiblings);
    _reflectionHelper.update(parent.child(targetIndex)); // start reflection listeners for new content
    // Cached widgets, the form's element list and the page name may all refer to the removed
    // nodes, so each is reset after the swap.
    _widgetCache.clear();
    _form.elements().clear();
    _pageName = null;
  }

  public void addDeferredChildren(String id, String childContent) {
    Element target = getById(id);
    // Fills the first gw-deferred container under the element, then removes the class so a later
    // call no longer finds it. Unlike replaceHtmlById, this neither clears the widget cache nor
    // starts reflection listeners.
    Element deferredContainer = target.select(".gw-deferred").first();
    deferredContainer.empty();
    deferredContainer.append(childContent);
    deferredContainer.removeClass("gw-deferred");
  }

  /**
   * Parses the data-gw-info attribute of gw-clientCommands, a JSON array of objects each holding a
   * command name and an args object, into a map keyed by command builder.
   */
  public Map<Command.Builder, JSONObject> getClientCommands() {
    String commandsAsString = getById("gw-clientCommands").attr("data-gw-info");
    if (!Strings.isNullOrEmpty(commandsAsString)) {
      Map<Command.Builder, JSONObject> commands = new HashMap<>();
      try {
        JSONArray commandArray = new JSONArray(commandsAsString);
        for (int i = 0, length = commandArray.length(); i < length; i++) {
          final JSONObject command = commandArray.getJSONObject(i);
          // Command names without a builder are skipped, and when a type repeats, the later args
          // replace the earlier ones in the map.
          Command.builderForType(command.getString("command")).ifPresent(b -> {
            commands.put(b, command.getJSONObject("args"));
          });
        }
      } catch (JSONException e) {
        // On malformed JSON the error is logged and the commands parsed before the failure are
        // still returned.
        PLLoggerCategory.UI.error("Error processing client commands: " + commandsAsString, e);
      }
      return commands;
    } else {
      // An absent or empty attribute yields an empty map.
      return Collections.emptyMap();
    }
  }

  private void verifyReplacement(String id, Element parent, int targetIndex, Elements originalSiblings) {
    // The replacement sits at the target's former index, so this is the element whose id must
    // match.
    Element newElement = parent.child(targetIndex);
    // verify replacement HTML tag had correct id and only contained one element
    if (!id.equals(newElement.id())) {
      throw new IllegalStateException(String.format("Replacement HTML for id %s did not have the correct id: %s", id, elementSummary(newElement)));
    }
    // One element was removed and the inserted markup added, so the count grows only if that
    // markup held two or more top-level elements; for example, three siblings before and four
    // after means one element too many.
    if (parent.children().size() > originalSiblings.size()) {
      throw new IllegalStateException(String.format("Replacement HTML for id %s contained more than one element\n" +
          "  Original siblings %s\n" +
          "  New siblings %s",
          id,
          originalSiblings.stream().map(this::elementSummary).collect(Collectors.toList()),
          parent.children().stream().map(this::elementSummary).collect(Collectors.toList())));
    }
  }

  /**
   * Throws an exception immediately if a non-displayable error is found on the screen.
   */
  void checkForNonDisplayableError() {
    if (!getNonDisplayableMessages().isEmpty()) {
      throw new RuntimeException("Found a non-displayable error");
    }
  }

  /**
   * Builds a one-line tag preview for error messages, such as <div id="a" class="b">...</div> when
   * there are children or <br/> for a childless self-closing tag, and never includes child
   * content.
   */
  private String elementSummary(Element element) {
    StringBuilder builder = new StringBuilder();
    Tag tag = element.tag();
    builder.append("<").append(tag);
    for (Attribute attribute : element.attributes()) {
      builder.append(" ").append(attribute);
    }
    boolean hasChildren = !element.children().isEmpty();
    if (!hasChildren && tag.isSelfClosing()) {
      builder.append("/>");
    } else {
      builder.append(">");
      if (hasChildren) {
        builder.append("...");
      }
      builder.append("</").append(tag).append(">");
    }
    return builder.toString();
  }

  public <T extends ISmokeTestWidget> T getWidget(PCFElementId id, Class<T> widgetType) {
    return findWidget(id, widgetType).orElseThrow(() -> new IllegalArgumentException("Could not find widget with id " + id));
  }

  public <T extends ISmokeTestWidget> Optional<T> findWidget(PCFElementId id, Class<T> widgetType) {
    // computeIfAbsent stores nothing when createWidget returns null, so a missing id is looked up
    // again on the next call.
    ISmokeTestWidget widget = _widgetCache.computeIfAbsent(id.getOldStyleId(), this::createWidget);
    if (widgetType.isInstance(widget)) {
      return Optional.of(widgetType.cast(widget));
    } else if (widget != null && !widget.isPlaceholder()) {
      throw new IllegalArgumentException(
          String.format("Widget with id %s is not of type %s: %s", id, widgetType, widgetToString(widget, ELEMENT_STRING_LENGTH)));
    }
    return Optional.empty();
  }

  private static String widgetToString(ISmokeTestWidget widget, int maxLength) {
    String htmlString = widget.toString();
    // Example: a 620-character string becomes its first 500 characters plus "...", while a
    // 300-character string is returned unchanged.
    return htmlString.length() > maxLength ? htmlString.substring(0, maxLength) + "..." : htmlString;
  }

  public void clickId(PCFElementId id) {
    getWidget(id, ISmokeTestActionWidget.class).click(this);
  }

  /** Counts the number of entries in an iterator. */
  public int countIteratorEntries(String parentId) {
    // With parentId "LV", the id "LV-3-Name" yields entry 3, while "LV-3--x" does not match
    // because the character after the index's trailing hyphen may not be another hyphen.
    final Pattern idPattern = Pattern.compile("^" + parentId + "-(\\d+)-[^-]");
    // Holds the running maximum so it can be changed from inside the anonymous Evaluator; -1 means
    // no entry has been seen.
    final AtomicInteger maxEntryIndex = new AtomicInteger(-1);

    Collector.collect(new Evaluator() {
      @Override
      public boolean matches(Element root, Element element) {
        final Matcher matcher = idPattern.matcher(element.id());

        // Placeholder and hidden elements are ignored, so only visible entries raise the maximum.
        if (matcher.find() && !isHiddenIteratorEntry(element)) {
          int entryIndex = Integer.parseInt(matcher.group(1));
          if (entryIndex > maxEntryIndex.get()) {
            maxEntryIndex.set(entryIndex);
          }
        }

        return false;
      }
    }, _document);

    // The result is the highest visible index plus one, not the number of matching elements:
    // visible entries 0 and 4 give 5, and no entries give 0.
    int numEntries = maxEntryIndex.get() + 1;
    return numEntries;
  }

  private boolean isHiddenIteratorEntry(Element element) {
    return element.hasClass("gw-placeholder") || ElementFind.isHidden(element);
  }

  public String[] getAllScreenLevelMessages() {
    List<String> messages = new ArrayList<>();
    // Each messages element is turned into a new widget here instead of being taken from the
    // widget cache, and only screen-level widgets contribute.
    for (Element element : _document.select(".gw-MessagesWidget")) {
      ISmokeTestWidget widget = SmokeTestWidgetFactory.createWidget(element);
      if (widget instanceof SmokeTestMessagesWidget) {
        SmokeTestMessagesWidget messagesWidget = (SmokeTestMessagesWidget) widget;
        if (messagesWidget.isForScreen()) {
          messages.addAll(messagesWidget.allMessages());
        }
      }
    }
    return messages.toArray(new String[messages.size()]);
  }

  public List<String> getNonDisplayableMessages() {
    // Same screen-level filter as getAllScreenLevelMessages, but collecting only non-displayable
    // messages; checkForNonDisplayableError throws when this list is not empty.
    return _document.select(".gw-MessagesWidget").stream()
        .map(SmokeTestWidgetFactory::createWidget)
        .filter(SmokeTestMessagesWidget.class::isInstance).map(SmokeTestMessagesWidget.class::cast)
        .filter(SmokeTestMessagesWidget::isForScreen)
        .flatMap(SmokeTestMessagesWidget::nonDisplayableMessages)
        .collect(Collectors.toList());
  }

  public String getSource() {
    return _document.outerHtml();
  }

  /**
   * @return the message being shown in a confirmation dialog, and dismisses it.
   */
  public String getAndClearConfirmationMessage() {
    if (!isConfirmationShowing()) {
      throw new IllegalStateException("getAndClearConfirmationMessage called when no confirmation present");
    }
    String message = _confirmationMessage;
    _confirmationMessage = null;
    return message;
  }

  /**
   * @return true if a confirmation dialog should be shown
   */
  public boolean isConfirmationShowing() {
    return _confirmationMessage != null;
  }

  public void chooseCancelOnNextConfirmation() {
    _chooseCancelOnNextConfirmation = true;
  }

  /**
   * Will have the side effect of setting a confirmation message if the page contains an "unsaved work" element.
   * @return whether the current page can be navigated away from.
   */
  public boolean confirmNavigateAway() {
    // Only the presence of data-gw-info on gw-hasUnsavedWork matters, not its value; when it is
    // present, leaving is allowed only if confirm does not choose cancel.
    if (_document.getElementById("gw-hasUnsavedWork").hasAttr("data-gw-info")) {
      return confirm(DisplayKey.get("Web.Client.ConfirmNavigateAway"));
    } else {
      return true;
    }
  }

  public void clearAnyConfirmation() {
    _confirmationMessage = null;
    _chooseCancelOnNextConfirmation = false;
  }

  public void copyConfirmationFromPreviousPage(SmokeTestPage previousPage) {
    // Copies only the pending message; the cancel flag stays with the page it was set on.
    _confirmationMessage = previousPage._confirmationMessage;
  }

  Element getById(String id) {
    Element element = _document.getElementById(id);
    if (element == null) {
      throw new IllegalArgumentException("Unable to find HTML element with id " + id);
    } else {
      return element;
    }
  }

  /**
   * Records the specified message as a confirmation dialog that would be shown if the smoke test was running interactively in a browser.
   * @return true if chooseCancelOnNextConfirmation was not called
   * @see #chooseCancelOnNextConfirmation()
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  boolean confirm(String confirmationMessage) {
    Preconditions.checkNotNull(confirmationMessage, "Confirmation message cannot be null");
    // An earlier message that has not been read is overwritten, with a warning logged.
    if (_confirmationMessage != null) {
      PLLoggerCategory.UI.warn(String.format("New confirmation message '%s' when there is already a pending message: '%s'", confirmationMessage, _confirmationMessage));
    }
    _confirmationMessage = confirmationMessage;

    // The flag answers a single confirmation with cancel and is reset here, so the next
    // confirmation is accepted again.
    if (_chooseCancelOnNextConfirmation) {
      _chooseCancelOnNextConfirmation = false;
      return false;
    }
    return true;
  }

  /** Reflect changed value that has been set to a PCF element. */
  void reflectChangedValue(String triggerId) {
    _reflectionHelper.reflect(triggerId);
  }

  void fireEvent(String eventSource, String target) {
    // Event source and target are hidden inputs, so setting them puts them into getValues; a null
    // target is sent as empty text.
    getById("gw-event-source").val(eventSource);
    getById("gw-event-target").val(Strings.nullToEmpty(target));
    _ajaxHandler.post(getValues());
    // Removing the event param's name and value after the post keeps it out of the next
    // submission; the source and target inputs keep their values.
    clearEventParam();
  }

  /**
   * Set gw-event-source and trigger a download.
   */
  public void download(String widgetId, String eventSource) {
    // The source value stays set after the download, since nothing clears it here.
    getById("gw-event-source").val(eventSource);
    _downloadHandler.downloadDocument(widgetId, getValues());
  }

  /**
   * Set gw-event-source and trigger a download without a timeout.
   */
  public void downloadWithoutTimeout(String widgetId, String eventSource) {
    getById("gw-event-source").val(eventSource);
    _downloadHandler.downloadDocumentWithoutTimeout(widgetId, getValues());
  }

  /**
   * Doesn't change gw-event-source; sends the form values plus the widget id to the contents endpoint.
   * @param widgetId element to be downloaded
   */
  public void downloadDocument(String widgetId) {
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection") List<NameValuePair> params = getValues();
    // The widgetId pair is added to the freshly built list returned by getValues, not to the page.
    params.add(new BasicNameValuePair("widgetId", widgetId));
    _downloadHandler.downloadDocumentFromContentsEndpoint(widgetId, params);
  }

  public InputStream upload(@SuppressWarnings("SameParameterValue") String widgetId, Collection<ISmokeTestHelper.FileInfo> fileInfos) {
    // Only the CSRF token and widget id are sent with the files, not the form values.
    List<NameValuePair> params = ImmutableList.of(getCSRFToken(), new BasicNameValuePair("widgetId", widgetId));
    InputStream inputStream = _uploadHandler.upload(widgetId, params, fileInfos);
    // A refresh without a trigger is posted after the upload and before the upload handler's
    // stream is returned.
    refresh(null);
    return inputStream;
  }

  public void updateSumValue(String cellId, String sumValueWidgetId) {
    _sumReflectionHelper.updateValue(cellId, sumValueWidgetId);
  }

  public void renderDeferredChildren(String id) {
    // Asks the server to render the given target, sending only its id and the CSRF token.
    _ajaxHandler.post(ImmutableList.of(new BasicNameValuePair("__renderTarget", id), getCSRFToken()));
  }

  void setEventParam(String name, String value) {
    // Reuses the single gw-event-param input by giving it a name, so one event parameter can be
    // set per post; fireEvent clears it afterward.
    Element eventParam = eventParamInput();
    eventParam.attr("name", name);
    eventParam.val(value);
  }

  public NameValuePair getCSRFToken() {
    Element csrfElement = getById("csrfToken");
    return new BasicNameValuePair("csrfToken", csrfElement.val());
  }

  ////////////////
  // private

  /** Find HTML element by id. Optional.ofNullable less verbose. */
  private Optional<Element> findById(String id) {
    return Optional.ofNullable(_document.getElementById(id));
  }

  private ISmokeTestWidget createWidget(String id) {
    // A DOM element with the id becomes a normal widget; otherwise the factory is asked for a
    // special widget built from the whole document.
    return findById(id)
        .map(SmokeTestWidgetFactory::createWidget)
        .orElse(SmokeTestWidgetFactory.createSpecialWidget(_document, id));
  }

  private List<NameValuePair> getValues() {
    // A detached form is built on each call, so the submission is made of elements gathered from
    // the whole document, not only those inside the root form.
    FormElement form = new FormElement(
        Tag.valueOf("form"), "", new Attributes());
    Collector.collect(SUBMITTABLE_ELEMENT, _document)
        .forEach(e -> addElementToForm(form, e));
    return form.formData().stream().map(kv -> new BasicNameValuePair(kv.key(), kv.value())).collect(Collectors.toList());
  }

  private void addElementToForm(FormElement form, Element element) {
    // strip any trailing input mask characters before submitting the value
    stripTrailingMaskCharactersFromInput(element);
    form.addElement(element);
  }

  private void stripTrailingMaskCharactersFromInput(Element input) {
    // The stripped value is written back into the live DOM only when it differs, so the page keeps
    // showing what was submitted.
    String originalValue = input.val();
    String strippedValue = SmokeTestSimpleValueWidget.inputValueWithTrailingMaskCharactersRemoved(input);
    if (!strippedValue.equals(originalValue)) {
      input.val(strippedValue);
    }
  }

  public void refresh(String sourceId) {
    // A non-empty sourceId is sent as a pocTrigger parameter with the refresh; null or empty posts
    // a plain refresh.
    if (!Strings.isNullOrEmpty(sourceId)) {
      setEventParam("pocTrigger", sourceId);
    }
    fireEvent("_refresh_", null);
  }

  private void clearEventParam() {
    Element eventParam = eventParamInput();
    eventParam.removeAttr("name");
    eventParam.removeAttr("value");
  }

  private Element eventParamInput() {
    return getById("gw-event-param");
  }
}
