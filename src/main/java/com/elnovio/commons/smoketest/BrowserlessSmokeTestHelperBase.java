/*
 * Drives a web application without a browser by fetching pages over HTTP, parsing the HTML into a
 * SmokeTestPage and sending every widget query or action through that page. Each page is built
 * with this helper's handler fields, so widget Ajax posts, downloads, uploads and reflection calls
 * come back here. All of these except uploads go through serverRequest, which builds a GET or form
 * POST with timeouts and runs it on one static pooled client, using this helper's own cookie
 * context. After each Ajax post the parsed client commands, such as redirects and deferred
 * downloads, are run. beforeMethod must load the first page, because every call through getPage
 * throws IllegalStateException while no page exists.
 */
package com.elnovio.commons.smoketest;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.primitives.Ints;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestActionWidget;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestAjaxRequestHandler;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestAjaxResponseParser;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestDownloadHandler;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestEditableWidget;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestReflectionRequestHandler;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestSettableWidget;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestSumReflectionRequestHandler;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestUploadHandler;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestValueWidget;
import com.elnovio.commons.smoketest.htmlpage.ISmokeTestWidget;
import com.elnovio.commons.smoketest.htmlpage.SmokeTestAjaxResponseParser;
import com.elnovio.commons.smoketest.htmlpage.SmokeTestNoteBodyValueWidget;
import com.elnovio.commons.smoketest.htmlpage.SmokeTestPage;
import com.elnovio.commons.smoketest.htmlpage.SmokeTestRangeWidgetBase;
import com.elnovio.commons.smoketest.htmlpage.SmokeTestResponse;
import com.elnovio.commons.smoketest.validation.Validator;
import com.elnovio.commons.smoketest.validation.ValidatorFactory;
import com.elnovio.pl.web.render.client.Command;

import gw.api.system.PLLoggerCategory;
import gw.document.DocumentsUtilBase;
import com.beust.jcommander.internal.Lists;
import gw.internal.xml.util.LockingLazyVar;
import gw.pl.util.FileUtil;
import gw.pl.util.GUIDGenerator;
import gw.smoketest.platform.web.PCFElementId;
import gw.testharness.ISmokeTestHelper;
import gw.testharness.ISmokeTestHelperCallbacks;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultClientConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.jsoup.parser.Parser;
import org.slf4j.Logger;

/**
 * Implementation of the ISmokeTestHelper interface in browserless mode. Requires inspection of the widgets and corresponding JavaScript
 * events to emulate a browser by making HTTP requests, and interacting via Ajax APIs.
 * <p>
 * This class is not intended to be used simultaneously by multiple threads.
 */
public abstract class BrowserlessSmokeTestHelperBase extends SmokeTestHelperBase
{
  protected static Logger perfLogger = PLLoggerCategory.PERF_LONGREQUESTTRACKER;
  private final static String USE_TRANSACTION_ID_ON_REQUESTS = "useTransactionIDOnRequests";
  /**
   * Read once at class load from the system property of that name. When it is true, serverRequest
   * attaches a new random UUID to each request as its transaction header.
   */
  private static boolean useTransactionIDOnRequests = Boolean.getBoolean(USE_TRANSACTION_ID_ON_REQUESTS);

  /**
   * Wraps one executed HttpClient response. The entity is fetched lazily and cached, so mimeType
   * and the body methods all work on the same entity object.
   */
  protected static class HttpClientSmokeTestResponse implements SmokeTestResponse
  {
    private final CloseableHttpResponse _httpResponse;
    private HttpEntity _httpEntity = null;
    /**
     * The transaction ID sent with the request, or null when transaction IDs are turned off.
     */
    protected String _headerFromRequestTransactionID;

    public HttpClientSmokeTestResponse(CloseableHttpResponse httpResponse, String headerFromRequestTransactionID)
    {
      _httpResponse = httpResponse;
      _headerFromRequestTransactionID = headerFromRequestTransactionID;
    }

    @Override
    public String mimeType()
    {
      // ContentType.getOrDefault falls back to HttpClient's default text type when the entity
      // declares none, so this never returns null.
      return ContentType.getOrDefault(getHttpEntity()).getMimeType();
    }

    @Override
    public Multimap<String, String> headers()
    {
      // A multimap keeps every value of a repeated header name, in the order the response lists
      // them.
      ImmutableMultimap.Builder<String, String> builder = ImmutableMultimap.builder();
      for (Header header : _httpResponse.getAllHeaders())
      {
        builder.put(header.getName(), header.getValue());
      }
      return builder.build();
    }

    boolean hasHeaderCaseInsensitivelyMatching(String headerToMatch)
    {
      // HttpCore's containsHeader compares header names ignoring case, which gives the
      // case-insensitive match.
      return _httpResponse.containsHeader(headerToMatch);
    }

    @Override
    public String bodyAsString() throws IOException
    {
      // EntityUtils uses the charset from the entity's content type and falls back to ISO-8859-1
      // when none is declared.
      return EntityUtils.toString(getHttpEntity());
    }

    @Override
    public byte[] bodyAsBytes() throws IOException
    {
      return EntityUtils.toByteArray(getHttpEntity());
    }

    @Override
    public void discardBody() throws IOException
    {
      // Draining the entity lets the pooled connection be reused. getServerData calls this for
      // bodies it does not return.
      EntityUtils.consume(getHttpEntity());
    }

    @Override
    public void close() throws IOException
    {
      // Releases the underlying connection; every caller here opens responses in
      // try-with-resources.
      _httpResponse.close();
    }

    private HttpEntity getHttpEntity()
    {
      if (_httpEntity == null)
      {
        _httpEntity = _httpResponse.getEntity();
      }
      return _httpEntity;
    }
  }

  private static final Logger LOGGER = PLLoggerCategory.UI;
  /**
   * The property is in seconds and is multiplied by 1000, so the default of 19 gives 19000 ms.
   * That value is the pool's connection time-to-live and also the keep-alive fallback below.
   */
  private static final long DEFAULT_KEEP_ALIVE_MILLISECONDS = Integer.getInteger("http.client.keepalive.timeout.seconds", 19) * 1000;
  private static final Duration DEFAULT_SERVER_TIMEOUT = Duration.ofMinutes(10); // Default timeout of 10 minutes
  /**
   * Only responses with one of these MIME types are returned as text by getServerData; any other
   * type yields null.
   */
  private static final Set<String> TEXT_CONTENT_TYPES = ImmutableSet.of(
    "application/javascript",
    "application/xml",
    "text/css",
    "text/html",
    "text/javascript",
    "text/plain",
    "text/xml"
  );

  /**
   * Static, so every helper instance shares one client, built on the first get(). Cookies are not
   * stored in the client but in each helper's _clientContext, so sessions stay separate while
   * connections are pooled.
   */
  private static LockingLazyVar<CloseableHttpClient> _httpClientSupplier = new LockingLazyVar<CloseableHttpClient>()
  {
    @Override
    protected CloseableHttpClient init()
    {
      PoolingHttpClientConnectionManager poolingHttpClientConnectionManager =
        new PoolingHttpClientConnectionManager(DEFAULT_KEEP_ALIVE_MILLISECONDS, TimeUnit.MILLISECONDS);
      // The per-route and total limits are equal, so requests to a single app server may use the
      // whole pool of 2000 connections.
      final int MAX_CONNECTIONS = 2000;
      poolingHttpClientConnectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
      poolingHttpClientConnectionManager.setMaxTotal(MAX_CONNECTIONS);
      return HttpClients.custom()
        .setConnectionManager(poolingHttpClientConnectionManager)
        .setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy()
        {
          @Override
          public long getKeepAliveDuration(HttpResponse response, HttpContext context)
          {
            // The default strategy returns a negative value when the server sends no keep-alive
            // timeout. In that case the configured default is used, 19000 ms unless overridden.
            long keepAliveDuration = super.getKeepAliveDuration(response, context);
            return keepAliveDuration >= 0 ? keepAliveDuration : DEFAULT_KEEP_ALIVE_MILLISECONDS;
          }
        })
        .setConnectionReuseStrategy(DefaultClientConnectionReuseStrategy.INSTANCE)
        .build();
    }
  };

  /**
   * Holds this helper's cookie store and is passed to every execute call, so the server session
   * cookie carries from one request to the next.
   */
  protected HttpClientContext _clientContext;
  /**
   * The current parsed page, or null until the first page is fetched. Each full page load replaces
   * it.
   */
  private SmokeTestPage _page = null;
  /**
   * True only while beforeMethod runs its initial refresh, which isFirstTime exposes to
   * subclasses.
   */
  private boolean _firstTime;
  private ISmokeTestPageRecorder _recorder = ISmokeTestPageRecorder.NULL_RECORDER;
  private boolean _verifyHtml = false;
  /**
   * Set by downloadFromServer and cleared by getLastClickedWidgetDownload.
   */
  private String _lastClickedDownloadWidgetId;
  /**
   * Downloads keyed by widget id. A new download for the same widget replaces the old one, and
   * getDownload removes an entry when it hands it out.
   */
  private Map<String, ISmokeTestHelper.WidgetDownload> _widgetDownloads = Maps.newHashMap(); // Track downloads by associated Download Widget
  /**
   * These handlers are passed to every SmokeTestPage this helper creates, so widget actions on the
   * page call back into this helper's HTTP methods.
   */
  private final ISmokeTestAjaxRequestHandler _requestHandler = this::postAjaxRequest;
  private final ISmokeTestDownloadHandler _downloadHandler = new ISmokeTestDownloadHandler()
  {
    @Override
    public void downloadDocument(String widgetId, List<NameValuePair> formValues)
    {
      // Uses the 10-minute default timeout. The variant below passes Duration.ZERO, which becomes
      // 0 ms and which HttpClient treats as no timeout.
      handleDownload(widgetId, formValues, DEFAULT_SERVER_TIMEOUT);
    }

    @Override
    public void downloadDocumentWithoutTimeout(String widgetId, List<NameValuePair> formValues)
    {
      handleDownload(widgetId, formValues, Duration.ZERO);
    }

    @Override
    public void downloadDocumentFromContentsEndpoint(String widgetId, List<NameValuePair> formValues)
    {
      // Posts to the FileContents.do endpoint instead of the application URL, with the default
      // timeout.
      handleDownloadDocument(widgetId, formValues);
    }
  };
  private final ISmokeTestUploadHandler _uploadHandler = this::handleUpload;
  private final ISmokeTestReflectionRequestHandler _reflectionRequestHandler = this::handleReflection;
  private final ISmokeTestSumReflectionRequestHandler _sumReflectionRequestHandler = this::handleSumReflection;
  private final ISmokeTestAjaxResponseParser _responseParser = new SmokeTestAjaxResponseParser();

  /**
   * Each helper gets its own cookie store, so two helpers sharing the static client still have
   * separate server sessions.
   */
  BrowserlessSmokeTestHelperBase(ISmokeTestHelperCallbacks smokeTest)
  {
    super(smokeTest);

    final CookieStore cookieStore = new BasicCookieStore();

    _clientContext = HttpClientContext.create();
    _clientContext.setCookieStore(cookieStore);
  }

  @Override
  public void beforeMethod(ISmokeTestPageRecorder pageRecorder)
  {
    // A null recorder is replaced with the no-op recorder, so later record calls need no null
    // checks.
    _recorder = pageRecorder != null ? pageRecorder : ISmokeTestPageRecorder.NULL_RECORDER;
    // State from the previous test is cleared. With _page null, refresh then loads the application
    // URL fresh.
    _page = null;
    _lastClickedDownloadWidgetId = null;
    _widgetDownloads.clear();
    // HTML checking stays off during the initial load, so the first page of each test is never
    // validated. The flag is evaluated only after that load.
    _verifyHtml = false;
    _firstTime = true;
    refresh();
    _firstTime = false;
    _verifyHtml = shouldVerifyHtml();
  }

  protected boolean isFirstTime()
  {
    return _firstTime;
  }

  private boolean shouldVerifyHtml()
  {
    // The test base's setting wins. Otherwise the system property gw.smoketest.validatehtml must
    // parse as true, and a missing property means false.
    if (getTestBase().shouldVerifyHtml())
    {
      return true;
    }
    String validate = System.getProperty("gw.smoketest.validatehtml");
    return validate != null && Boolean.parseBoolean(validate);
  }

  @Override
  public void afterMethod(Throwable possibleException)
  {
    // Returns to the Login entry point after each test unless it is already showing. If no page
    // was loaded, the name is "Unknown", so Login is loaded and _page is non-null before the next
    // line.
    if (!"Login".equals(getCurrentPageName()))
    {
      internalGoToEntryPoint("Login", ImmutableMap.of());
    }
    _page.clearAnyConfirmation();
  }

  @Override
  public ByteBuffer getHtmlSource()
  {
    // When no page is loaded, getPageSource returns "", so the buffer is empty.
    return ByteBuffer.wrap(StreamUtil.toBytes(getPageSource()));
  }

  public ISelectHelper getSelectHelper() {
    return getPage().getSelectHelper();
  }

  public IValueHelper getValueHelper() {
    return getPage().getValueHelper();
  }

  public IDateValueHelper getDateValueHelper() {
    return getPage().getDateValueHelper();
  }

  public IPagingHelper getPagingHelper() {
    return getPage().getPagingHelper();
  }

  public ITileHelper getTileHelper() {
    return getPage().getTileHelper();
  }

  public IPerformanceIndicatorHelper getPerformanceIndicatorHelper() {
    return getPage().getPerformanceIndicatorHelper();
  }

  public IBadgeHelper getBadgeHelper() {
    return getPage().getBadgeHelper();
  }

  public IDetailViewHelper getDetailViewHelper() {
    return getPage().getDetailViewHelper();
  }

  public IPickerHelper getPickerHelper() {
    return getPage().getPickerHelper();
  }

  public ITreeViewHelper getTreeViewHelper() {
    return getPage().getTreeViewHelper();
  }

  public IMessagesHelper getMessagesHelper() {
    return getPage().getMessagesHelper();
  }

  /*** Global / common methods ***/
  public Boolean isVisible(PCFElementId id) {
    // A missing widget is reported as not visible.
    return callAnyWidget(id, ISmokeTestWidget::isVisible, false);
  }

  public boolean isDisabled(PCFElementId id) {
    // A missing widget, or one that is not an action widget, is reported as disabled.
    return callWidget(id, ISmokeTestActionWidget.class, ISmokeTestActionWidget::isDisabled, true);
  }

  public boolean isEditable(PCFElementId id) {
    // A missing widget, or one that is not a value widget, is reported as not editable.
    return callWidget(id, ISmokeTestValueWidget.class, ISmokeTestEditableWidget::isEditable, false);
  }

  private boolean isDocumentLink(PCFElementId id, String documentId)
  {
    // Only note-body value widgets can hold document links; any other widget, or no widget, gives
    // false.
    return getPage().findWidget(id, SmokeTestNoteBodyValueWidget.class)
        .map(w -> w.isDocumentLink(documentId))
        .orElse(false);
  }

  public Object click(PCFElementId id)
  {
    // The click may replace or change _page, so the returned object is taken afterwards.
    getPage().clickId(id);
    return getCurrentPage();
  }

  public String getDisplayText(PCFElementId id) {
    return callAnyWidget(id, ISmokeTestWidget::getDisplayText, "");
  }

  public int getNumEntries(PCFElementId newId) {
    return getPage().countIteratorEntries(newId.getOldStyleId());
  }

  public ISmokeTestPageRecorder.Screenshot takeScreenshot()
  {
    return _recorder.takeScreenshot(this);
  }

  public void login(String username, String password)
  {
    // Loads the Login page when nothing has been fetched yet. Credentials are entered only when
    // the current page is Login; on any other page the call does nothing.
    if (_page == null)
    {
      internalGoToEntryPoint("Login", ImmutableMap.of());
    }
    if (_page.getPageName().equals("Login"))
    {
      setValue("Login-LoginScreen-LoginDV-username", username);
      setValue("Login-LoginScreen-LoginDV-password", password);
      click("Login-LoginScreen-LoginDV-submit");
    }
  }

  public void logout() {
    click("TabBar-LogoutTabBarLink");
  }


  @Override
  public String getCurrentPageName()
  {
    // Returns "Unknown" instead of throwing, so afterMethod and login can call this before any
    // page exists.
    return _page != null ? _page.getPageName() : "Unknown";
  }

  @Override
  public String getCurrentWorksheetName()
  {
    return getPage().getCurrentWorksheetName();
  }


  public void askToContinue() {
    throw new UnsupportedOperationException("Not supported in browserless mode");
  }

  public void askToContinue(String message) {
    throw new UnsupportedOperationException("Not supported in browserless mode");
  }

  @Override
  public void refresh() {
    if (_page == null) {
      // The first call fetches the application URL with no parameters; later calls ask the current
      // page to refresh itself.
      getPageFromUrl(getApplicationUrl(), ImmutableList.of());
    }
    else {
      _page.refresh(null);
    }
  }

  public void chooseCancelOnNextConfirmation() {
    getPage().chooseCancelOnNextConfirmation();
  }

  @Override
  public void saveCurrentPage(String fullPathname) throws IOException {
    File file = new File(fullPathname);
    // If the parent directory is missing and cannot be created, the error is only logged and
    // nothing is written; no exception is thrown.
    if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
      LOGGER.error("Could not create parent directory and therefore unable to save current page in path " + fullPathname);
    }
    else {
      // Writes an empty file when no page is loaded.
      FileUtil.write(new File(fullPathname), getPageSource());
    }
  }

  @Override
  public void writeBinaryFile(String fileFullPathname, InputStream inputStream) throws IOException {
    BrowserMockingSmokeTestHelperDelegate.writeBinaryFile(fileFullPathname, inputStream);
  }

  public boolean isVisible(String elementId) {
    return isVisible(PCFElementId.fromOldStyleId(elementId));
  }

  public void openMenu(String elementId) {
    getValueHelper().openMenu(PCFElementId.fromOldStyleId(elementId));
  }

  public boolean isDisabled(String elementId) {
    return isDisabled(PCFElementId.fromOldStyleId(elementId));
  }

  public boolean isEditable(String elementId) {
    return isEditable(PCFElementId.fromOldStyleId(elementId));
  }

  @Override
  public boolean isDocumentLink(String elementId, String documentId) {
    return isDocumentLink(PCFElementId.fromOldStyleId(elementId), documentId);
  }

  public void setElementInSelectByIndex(String elementId, int index) {
    // The index selects from the option values. If the widget is missing, the array is empty, so
    // any index throws ArrayIndexOutOfBoundsException.
    setValue(elementId, getOptionValuesInSelect(elementId)[index]);
  }

  public void setElementInSelectByLabel(String elementId, String label) {
    SmokeTestRangeWidgetBase rangeWidget = getPage().getWidget(PCFElementId.fromOldStyleId(elementId), SmokeTestRangeWidgetBase.class);
    setValue(elementId, rangeWidget.getOptionValueByLabel(label));
  }

  public String[] getOptionValuesInSelect(String elementId) {
    return callWidget(PCFElementId.fromOldStyleId(elementId), SmokeTestRangeWidgetBase.class, SmokeTestRangeWidgetBase::getOptionValues, new String[0]);
  }

  public String[] getOptionLabelsInSelect(String elementId) {
    return callWidget(PCFElementId.fromOldStyleId(elementId), SmokeTestRangeWidgetBase.class, SmokeTestRangeWidgetBase::getOptionLabels, new String[0]);
  }

  @Override
  public int getOptionCountInSelect(String elementId) {
    return getSelectHelper().getOptionCountInSelect(PCFElementId.fromOldStyleId(elementId));
  }

  @Override
  public int getSelectOptionIndex(String elementId, String value) {
    return getSelectHelper().getSelectOptionIndex(PCFElementId.fromOldStyleId(elementId), value);
  }

  @Override
  public int getSelectOptionIndexByLabel(String elementId, String label) {
    return getSelectHelper().getSelectOptionIndexByLabel(PCFElementId.fromOldStyleId(elementId), label);
  }

  @Override
  public void clickEnter(String elementId) {
    getValueHelper().clickEnter(PCFElementId.fromOldStyleId(elementId));
  }

  public String getOptionValueInSelectByLabel(String elementId, String label)
  {
    // Returns null when the widget is missing or is not a range widget.
    return callWidget(PCFElementId.fromOldStyleId(elementId), SmokeTestRangeWidgetBase.class,
        rangeWidget -> rangeWidget.getOptionValueByLabel(label), null);
  }

  public void setValue(String elementId, String value) {
    // getPage checks that a page exists, and the widget is then given that same page so that it
    // can act on it.
    getPage().getWidget(PCFElementId.fromOldStyleId(elementId), ISmokeTestSettableWidget.class).setValue(_page, value);
  }

  public void setValues(String elementId, String[] values) {
    getPage().getWidget(PCFElementId.fromOldStyleId(elementId), SmokeTestRangeWidgetBase.class).setSelectedValues(_page, values);
  }

  public String getValue(String elementId) {
    return callWidget(PCFElementId.fromOldStyleId(elementId), ISmokeTestSettableWidget.class, ISmokeTestSettableWidget::getValue, "");
  }

  public String[] getValues(String elementId) {
    return callWidget(PCFElementId.fromOldStyleId(elementId), SmokeTestRangeWidgetBase.class, SmokeTestRangeWidgetBase::getSelectedValues, new String[0]);
  }

  public String getAltValue(String elementId)
  {
    return getValueHelper().getAltValue(PCFElementId.fromOldStyleId(elementId));
  }

  public String getIcon(String elementId)
  {
    return getValueHelper().getIcon(PCFElementId.fromOldStyleId(elementId));
  }

  public String getLabel(String elementId)
  {
    return getValueHelper().getLabel(PCFElementId.fromOldStyleId(elementId));
  }

  public String getDisplayText(String elementId) {
    // Unlike the PCFElementId overload, which returns "", this overload returns null for a missing
    // widget.
    return callAnyWidget(PCFElementId.fromOldStyleId(elementId), ISmokeTestWidget::getDisplayText, null); // Returns null if the widget is unknown
  }

  public Object click(String element)
  {
    return click(PCFElementId.fromOldStyleId(element));
  }

  public void clickNoWait(String element)
  {
    throw new UnsupportedOperationException("clickNoWait is not support in browser-less mode");
  }

  public int getNumEntries(String iteratorId) {
    return getNumEntries(PCFElementId.fromOldStyleId(iteratorId));
  }

  public void pauseForGivenMillis(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
      // An interruption is turned into an unchecked exception that ends the test step.
      throw new RuntimeException("pauseForGivenMillis interrupted", e);
    }
  }

  public void log(String message)
  {
    LOGGER.info(message);
  }

  @Override
  public String[] getMessages()
  {
    return getPage().getAllScreenLevelMessages();
  }

  @Override
  public String dismissAndGetConfirmation()
  {
    return getPage().getAndClearConfirmationMessage();
  }

  @Override
  public boolean isConfirmationShowing()
  {
    return getPage().isConfirmationShowing();
  }

  @Override
  public String dismissAndGetAlert()
  {
    // Always null: this helper keeps no record of alerts.
    return null;
  }


  @Override
  public Object goToEntryPoint(String entryPoint)
  {
    return goToEntryPoint(entryPoint, ImmutableMap.of());
  }

  @Override
  public Object goToEntryPoint(String entryPoint, Map<String, String> parameters)
  {
    // If the current page refuses to navigate away, the test stays on it and gets the current page
    // back.
    if (_page != null && !_page.confirmNavigateAway())
    {
      return getCurrentPage();
    }
    return internalGoToEntryPoint(entryPoint, parameters);
  }


  @Override
  public InputStream download(String elementId)
  {
    // The second argument is the widget id with "_act" appended. The page's download goes through
    // the download handler, which stores the result in _widgetDownloads under elementId before
    // this lookup. Unlike getDownload, this leaves the entry in the map.
    getPage().download(elementId, elementId + "_act");
    return _widgetDownloads.get(elementId).getInputStream();
  }

  public InputStream downloadWithoutTimeout(String elementId)
  {
    getPage().downloadWithoutTimeout(elementId, elementId + "_act");
    return _widgetDownloads.get(elementId).getInputStream();
  }

  @Override
  public ISmokeTestHelper.WidgetDownload getLastClickedWidgetDownload()
  {
    try
    {
      // The finally block clears the id even when the lookup returns null or throws, so each
      // last-clicked download is handed out at most once.
      return getDownload(_lastClickedDownloadWidgetId);
    }
    finally
    {
      _lastClickedDownloadWidgetId = null;
    }
  }

  @Override
  public ISmokeTestHelper.WidgetDownload getDownload(String widgetId)
  {
    // Removing the entry means a second call for the same widget returns null until a new download
    // happens.
    return _widgetDownloads.remove(widgetId);
  }

  @Override
  public InputStream upload(String elementId, Collection<ISmokeTestHelper.FileInfo> fileInfos)
  {
    return getPage().upload(elementId, fileInfos);
  }

  public String getServerData(String relativeUrl, Map<String, String> parameters)
  {
    // Sent as a GET, so the parameters go into the query string.
    try (SmokeTestResponse response = serverRequest(getServerUrl(relativeUrl), false, mapToKeyVals(parameters)))
    {
      if (TEXT_CONTENT_TYPES.contains(response.mimeType()))
      {
        return response.bodyAsString();
      }
      // The body is drained so the connection can be reused, then null is returned.
      response.discardBody(); // Non-text content is not returned
      return null;
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private InputStream handleUpload(String widgetId, List<NameValuePair> parameters, Collection<ISmokeTestHelper.FileInfo> fileInfos)
  {
    if (fileInfos.isEmpty())
    {
      throw new IllegalArgumentException("Unable to upload an empty collection of files");
    }
    try
    {
      // Text parts are sent as UTF-8 "text/plain"; each file part carries its own explicit content type.
      ContentType utf8Text = ContentType.create("text/plain", Charsets.UTF_8);
      // RFC6532 mode allows UTF-8 in part headers, such as non-ASCII file names.
      MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532);
      for (NameValuePair parameter : parameters)
      {
        builder.addTextBody(parameter.getName(), parameter.getValue(), utf8Text);
      }

      for (ISmokeTestHelper.FileInfo fileInfo : fileInfos)
      {
        // Every file goes under the same part name taken from DocumentsUtilBase, each with its own
        // MIME type and file name.
        builder.addBinaryBody(DocumentsUtilBase.FileUploadFileContentParam(), fileInfo.getContent(),
            ContentType.create(fileInfo.getMimeType()), fileInfo.getName());
      }

      HttpPost request = new HttpPost(getUploadUrl());
      request.setEntity(builder.build());
      // Unlike serverRequest, this sets no per-request timeout and no transaction header. The body
      // is copied into memory so the returned stream stays usable after the response closes.
      try (CloseableHttpResponse response = _httpClientSupplier.get().execute(request, _clientContext))
      {
        return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException("Unable to upload a file for Widget " + widgetId, e);
    }
  }

  private void handleDownloadDocument(String widgetId, List<NameValuePair> parameters)
  {
    downloadFromServer(getDownloadUrl(), widgetId, parameters, DEFAULT_SERVER_TIMEOUT);
  }

  private void handleDownload(String widgetId, List<NameValuePair> parameters, Duration timeout)
  {
    downloadFromServer(getApplicationUrl(), widgetId, parameters, timeout);
  }

  private void downloadFromServer(String url, String widgetId, List<NameValuePair> parameters, Duration timeout) {
    // The parameters are copied into a new list, which can then be added to. A new GUID is added
    // as downloadRequestId on every call.
    List<NameValuePair> allParameters = Lists.newArrayList(parameters);
    allParameters.add(new BasicNameValuePair("downloadRequestId", GUIDGenerator.generateGUID()));

    try (SmokeTestResponse response = serverRequest(url, true, allParameters, timeout))
    {
      // The whole body is buffered, so the stored stream stays readable after the response is
      // closed.
      InputStream content = new ByteArrayInputStream(response.bodyAsBytes());
      _widgetDownloads.put(widgetId, new ISmokeTestHelper.WidgetDownload(content, response.headers().asMap()));
      _lastClickedDownloadWidgetId = widgetId;
    }
    catch (IOException e)
    {
      throw new RuntimeException("Unable to download response of Widget " + widgetId, e);
    }
  }

  private String handleReflection(String json)
  {
    // Reflection calls send the JSON under __reflect; sum reflection sends it under __calcSum.
    // Both go through serverReflection.
    NameValuePair reflectParameter = new BasicNameValuePair("__reflect", json);
    return serverReflection(reflectParameter);
  }

  private String handleSumReflection(String json)
  {
    NameValuePair reflectParameter = new BasicNameValuePair("__calcSum", json);
    return serverReflection(reflectParameter);
  }

  private String serverReflection(NameValuePair reflectParameter)
  {
    // Uses _page directly for the CSRF token, so a page must already be loaded.
    ImmutableList<NameValuePair> parameters = ImmutableList.of(_page.getCSRFToken(), reflectParameter);
    try (SmokeTestResponse response = serverRequest(getApplicationUrl(), true, parameters)) {
      return response.bodyAsString();
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private void getPageFromUrl(String url, List<NameValuePair> parameters)
  {
    try (SmokeTestResponse response = serverRequest(url, false, parameters))
    {
      String html = response.bodyAsString();

      // Validation runs only when _verifyHtml is set; a failure throws before _page is replaced,
      // so the previous page stays current.
      if (_verifyHtml)
      {
        Validator.ValidationResult result = ValidatorFactory.INSTANCE.get().forFullPage(html).validate();
        if (!result.isValid())
        {
          throw new IllegalStateException("Invalid HTML on initial page fetch: \n" + result.toString());
        }
      }

      // The request URL is the jsoup base URI, so relative links in the document resolve against
      // it.
      _page = new SmokeTestPage(Parser.htmlParser().parseInput(html, url), _requestHandler, _downloadHandler, _uploadHandler,
        _reflectionRequestHandler, _sumReflectionRequestHandler);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private void postAjaxRequest(List<NameValuePair> parameters)
  {
    if (_page == null)
    {
      throw new IllegalStateException("Cannot send an Ajax request until a page has been loaded");
    }

    // The parser updates the current page in place, and the recorder then captures the updated
    // state.
    try (SmokeTestResponse response = serverRequest(getApplicationUrl(), true, parameters))
    {
      // Apply the Ajax response to the current page
      _responseParser.parseResponse(response, _page, _verifyHtml);
      _recorder.recordCurrentPage(this);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }

    // Then handle any client commands that came with the parsed response
    _page.getClientCommands().entrySet().stream()
        .map(command -> createCommand(command.getKey(), command.getValue()))
        .filter(Optional::isPresent)
        .forEach(clientCommand -> clientCommand.get().execute());
  }

  private void handleRedirect(String url)
  {
    // Only URLs under the app server base followed by '/' are followed; any other redirect target
    // is silently ignored.
    String appServerUrl = getAppUrlBase() + '/';
    if (url.startsWith(appServerUrl))
    {
      redirectToEntryPoint(url.substring(appServerUrl.length()));
    }
  }

  private void redirectToEntryPoint(String entryPointPlusQuery)
  {
    final String entryPointSuffix = ".do";
    // For example, "Detail.do?id=5&mode=view" gives the entry point "Detail" and the parameters
    // id=5 and mode=view. A query part without '=' or a repeated key makes Guava's Splitter throw
    // IllegalArgumentException.
    final int argStart = entryPointPlusQuery.indexOf('?');
    String entryPoint = argStart < 0 ? entryPointPlusQuery : entryPointPlusQuery.substring(0, argStart);
    String query = argStart < 0 ? "" : entryPointPlusQuery.substring(argStart + 1).trim();

    /* The common case is to redirect to the top-level suffixed with ".do". */
    if (entryPoint.endsWith(entryPointSuffix))
    {
      entryPoint = entryPoint.substring(0, entryPoint.length() - entryPointSuffix.length());
    }
    Map<String, String> params = query.isEmpty() ? ImmutableMap.of() : Splitter.on("&").withKeyValueSeparator('=').split(query);
    internalGoToEntryPoint(entryPoint, params);
  }

  private Object internalGoToEntryPoint(String entryPoint, Map<String, String> parameters)
  {
    // The previous page is kept so that a pending confirmation can be copied onto the newly loaded
    // page.
    SmokeTestPage previousPage = _page;
    getPageFromUrl(getServerUrl(entryPoint), mapToKeyVals(parameters));
    if (previousPage != null)
    {
      _page.copyConfirmationFromPreviousPage(previousPage);
    }
    _recorder.recordCurrentPage(this);
    return getCurrentPage();
  }

  private List<NameValuePair> mapToKeyVals(Map<String, String> parameters)
  {
    // The parameters follow the map's iteration order.
    return parameters.entrySet().stream()
        .map(e -> new BasicNameValuePair(e.getKey(), e.getValue()))
        .collect(Collectors.toList());
  }

  private SmokeTestResponse serverRequest(String url, boolean isPost, List<NameValuePair> parameters, Duration timeout) throws IOException
  {
    // A null timeout becomes 0 ms, which means no timeout. saturatedCast clamps very long
    // durations to Integer.MAX_VALUE ms instead of overflowing. For example, 10 minutes becomes
    // 600000.
    int durationInMillis = timeout == null ? 0 : Ints.saturatedCast(timeout.toMillis());
    try {
      String xElnovioTransactionID = null;
      if (useTransactionIDOnRequests)
      {
        xElnovioTransactionID = UUID.randomUUID().toString(); // Used in debugging transaction IDs
      }

      // POSTs carry form-encoded parameters and have redirects disabled. GETs put the parameters
      // in the query and let HttpClient follow redirects.
      HttpUriRequest request = isPost ? createPostRequest(url, parameters) : createGetRequest(url, parameters);
      ((HttpRequestBase) request).addHeader("X-Elnovio-Transaction-ID", xElnovioTransactionID);
      RequestConfig requestConfig = RequestConfig.custom()
        .setConnectTimeout(durationInMillis) // Time in milliseconds to establish the connection with the server. 0 means an infinite timeout, negative is not allowed.
        .setSocketTimeout(durationInMillis) // Time in milliseconds of inactivity between two data packets (i.e. the maximum elapsed time for receiving the last data packet from the server)
        .setRedirectsEnabled(!isPost) // Configure if a request should be redirected or not. By default redirects are only enabled for HEAD and GET methods
        .build();
      ((HttpRequestBase) request).setConfig(requestConfig);

      // Only a SocketTimeoutException is converted, into an unchecked exception naming the URL;
      // other IOExceptions reach the caller.
      return createSmokeTestResponse(_httpClientSupplier.get(), (HttpRequestBase) request, xElnovioTransactionID);
    }
    catch (SocketTimeoutException e) {
      throw new RuntimeException("Timeout on SmokeTest request to " + url, e);
    }
  }

  /**
   * Executes the request and wraps the response together with the transaction ID sent with it
   */
  protected SmokeTestResponse createSmokeTestResponse(CloseableHttpClient httpClient, HttpRequestBase request, String xElnovioTransactionID) throws IOException {
    // Subclasses can override this to change how the request is executed. The default uses this
    // helper's cookie context.
    return new HttpClientSmokeTestResponse(httpClient.execute(request, _clientContext), xElnovioTransactionID);
  }

  private HttpPost createPostRequest(String url, List<NameValuePair> parameters)
  {
    HttpPost post = new HttpPost(url);
    // Form values are encoded as UTF-8.
    post.setEntity(new UrlEncodedFormEntity(parameters, Charsets.UTF_8));
    return post;
  }

  private HttpGet createGetRequest(String url, List<NameValuePair> parameters)
  {
    try
    {
      // The parameters are added to any query already in the URL. A malformed URL is rethrown
      // unchecked.
      URIBuilder builder = new URIBuilder(url);
      builder.addParameters(parameters);
      return new HttpGet(builder.build());
    }
    catch (URISyntaxException e)
    {
      throw new RuntimeException(e);
    }
  }

  private SmokeTestResponse serverRequest(String url, boolean isPost, List<NameValuePair> parameters) throws IOException
  {
    // Every request without an explicit timeout gets this 10-minute limit for both connecting and
    // socket inactivity.
    return serverRequest(url, isPost, parameters, DEFAULT_SERVER_TIMEOUT); // Default timeout of 10 minutes
  }

  protected String getAppUrlBase()
  {
    return getTestBase().getAppServerURL();
  }

  /**
   * The URL used to invoke the PCF app server
   */
  private String getApplicationUrl()
  {
    // With app base B and full app name N, the result is B/N.do.
    return getServerUrl(getFullAppName());
  }

  private String getServerUrl(String appNameOrEntryPoint)
  {
    return getAppUrlBase() + "/" + appNameOrEntryPoint + ".do";
  }

  private String getUploadUrl()
  {
    // Gives B/FileUpload.do, with no ".do" appended a second time, unlike getServerUrl.
    return new StringBuilder().append(getAppUrlBase()).append("/").append("FileUpload.do").toString();
  }

  private String getDownloadUrl()
  {
    return new StringBuilder().append(getAppUrlBase()).append("/").append("FileContents.do").toString();
  }

  private <T> T callAnyWidget(PCFElementId id, Function<ISmokeTestWidget, T> function, T defaultValue) {
    return callWidget(id, ISmokeTestWidget.class, function, defaultValue);
  }

  private <T, W extends ISmokeTestWidget> T callWidget(PCFElementId id, Class<W> widgetClass, Function<W, T> function, T defaultValue) {
    // The default is returned when findWidget yields nothing; otherwise the function is applied to
    // the widget.
    return getPage().findWidget(id, widgetClass).map(function).orElse(defaultValue);
  }

  private SmokeTestPage getPage()
  {
    if (_page == null)
    {
      throw new IllegalStateException("No current page available");
    }
    return _page;
  }

  private String getPageSource()
  {
    if (_page == null)
    {
      // Returns "" rather than throwing, so the save and source methods work before any page
      // exists.
      return "";
    }
    return _page.getSource();
  }

  private Optional<ClientCommand> createCommand(Command.Builder commandName, JSONObject args)
  {
    // Compares by reference against the Command constants; any other command gives empty.
    if (Command.REDIRECT == commandName)
    {
      return Optional.of(new RedirectCommand(args));
    }
    if (Command.DEFERRED_DOWNLOAD == commandName)
    {
      return Optional.of(new DeferredDownloadCommand(args));
    }
    return Optional.empty();
  }

  private abstract class ClientCommand
  {
    abstract void execute();
  }

  private class RedirectCommand extends ClientCommand
  {
    private final String _url;

    private RedirectCommand(JSONObject args)
    {
      // org.json's getString throws JSONException if the "url" key is missing.
      _url = args.getString("url");
    }

    @Override
    void execute()
    {
      handleRedirect(_url);
    }
  }

  private class DeferredDownloadCommand extends ClientCommand
  {
    private final String _downloadWidgetId;

    DeferredDownloadCommand(JSONObject args)
    {
      // The widget id comes from the command's "fileInputElementId" argument.
      _downloadWidgetId = args.getString("fileInputElementId");
    }

    @Override
    void execute()
    {
      // Asks the current page to download the document for that widget; getPage throws if no page
      // is loaded.
      getPage().downloadDocument(_downloadWidgetId);
    }
  }
}
