/*
 * Gives default behavior for a smoke-test helper. It keeps the callbacks object passed to the
 * constructor and creates a screenshots directory under that object's test results directory. It
 * turns the current page or worksheet name into a test object that is built reflectively from a
 * type name. Most element, page and download operations throw UnsupportedOperationException here
 * and are left to subclasses. Both upload entry points lead to the collection-based upload, which
 * throws unless a subclass overrides it.
 */
package com.elnovio.commons.smoketest;

import com.elnovio.commons.smoketest.cheatsheet.WebElementDescription;
import com.elnovio.pl.web.config.metadata.pcfsmoketest.PCFSmokeTestConstants;

import gw.lang.reflect.ReflectUtil;
import gw.pl.util.ArgCheck;
import gw.testharness.ISmokeTestHelper;
import gw.testharness.ISmokeTestHelperCallbacks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class SmokeTestHelperBase implements ISmokeTestHelperInternal {
    /**
     * Callbacks object, checked for non-null in the constructor. getTestBase returns it, and both
     * app-name getters read through it.
     */
    private ISmokeTestHelperCallbacks _smokeTest;

    protected SmokeTestHelperBase(ISmokeTestHelperCallbacks smokeTest) {
        ArgCheck.nonNull(smokeTest, "smokeTest");
        _smokeTest = smokeTest;
        if (_smokeTest != null) {
            // Creates the screenshots folder up front. mkdirs also creates any missing parents,
            // and its boolean result is ignored, so a folder that already exists is not an error.
            File screenshotsDir = new File(smokeTest.getTestResultsDir(), "screenshots");
            screenshotsDir.mkdirs();
        }
    }

    public boolean isDocumentLink(String elementId, String documentId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public InputStream download(String elementId) throws IOException {
        throw new UnsupportedOperationException();
    }

    public ISmokeTestHelper.WidgetDownload getLastClickedWidgetDownload() {
       throw new UnsupportedOperationException();
    }

    public ISmokeTestHelper.WidgetDownload getDownload(String widgetId) {
        throw new UnsupportedOperationException();
    }

    @Override
    final public InputStream upload(String elementId, String filePath, File content) throws IOException {
        // Wraps the single file in a one-element list so that the collection overload does all the
        // work.
        return upload(elementId, Arrays.asList(new ISmokeTestHelper.FileInfo(content, filePath)));
    }

    /**
     * Uploads the files, then checks that the JSON reply reports one accepted file per FileInfo.
     * For example, three files need fileAcceptedCount 3. try-with-resources closes the reply
     * stream even when an assertion fails.
     */
    final public void uploadAssert(String elementId, Collection<ISmokeTestHelper.FileInfo> fileInfos) throws IOException {
       try (InputStream is = upload(elementId, fileInfos)) {
           TestCase.assertNotNull(is);

           TestCase.assertNotNull(fileInfos);

           // If the fileAcceptedCount key is missing, getInt throws a JSONException rather than
           // failing an assertion.
           final JSONObject response = new JSONObject(new JSONTokener(new InputStreamReader(is)));
           final int fileAcceptedCount = response.getInt("fileAcceptedCount");
           TestCase.assertEquals(fileInfos.size(), fileAcceptedCount);
       }
    }

    public InputStream upload(String elementId, Collection<ISmokeTestHelper.FileInfo> fileInfos) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object refreshPage() {
        // Refreshes first so the page object is built from the name read after the reload.
        refresh();
        return getCurrentPage();
    }

    @Override
    public Object getCurrentPage() {
        return getCurrentPage(getCurrentPageName());
    }

    @Override
    public Object getCurrentWorksheet() {
        String wsName = getCurrentWorksheetName();
        // Keeps only the text before the first slash, so "Main/Detail" becomes "Main". A null or
        // empty name gives null.
        return StringUtils.isEmpty(wsName) ? null : createGosuTestObject(wsName.replaceFirst("/.*", ""));
    }

    /**
     * Fails with a plain RuntimeException rather than a JUnit assertion error, so code that
     * catches AssertionError will not see it.
     */
    public final void assertTrue(boolean condition, String errorMessage) {
        if (!condition) {
            throw new RuntimeException(errorMessage);
        }
    }

    @Override
    public Object getPersistentState() {
        // No persistent state by default.
        return null;
    }

    public final String getShortAppName() {
        return getTestBase().getAppName();
    }

    public final String getFullAppName() {
        return getTestBase().getFullAppName();
    }

    public void openPreferencesMenu() {
    }

    public WebElementDescription getElement(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean doesExist(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean isUseJapaneseImperial(String name) {
        throw new UnsupportedOperationException();
    }

    public int getElementCount(String name) {
        throw new UnsupportedOperationException();
    }

    public String[] getMessages(String severity) {
        throw new UnsupportedOperationException();
    }

    public void clickEnter(String name) {
        throw new UnsupportedOperationException();
    }

    public void assertOnPage(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean checkIfOnPage(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean textExistsInPage(String text) {
        throw new UnsupportedOperationException();
    }

    public void verifyTextInPage(String text) {
        throw new UnsupportedOperationException();
    }

    public void verifyTextNotInPage(String text) {
        throw new UnsupportedOperationException();
    }

    public int getSelectOptionIndex(String select, String value) {
        throw new UnsupportedOperationException();
    }

    public int getSelectOptionIndexByLabel(String select, String label) {
        throw new UnsupportedOperationException();
    }

    public int getOptionCountInSelect(String select) {
        throw new UnsupportedOperationException();
    }

    public int getNumChildTreeNodes(String selector) {
        throw new UnsupportedOperationException();
    }

    public boolean isTreeFolderOpen(String selector) {
        throw new UnsupportedOperationException();
    }

    public void clickLinkWithText(String text) {
        throw new UnsupportedOperationException();
    }

    public ISmokeTestHelperCallbacks getTestBase() {
        return _smokeTest;
    }

    /**
     * Same slash stripping as the worksheet lookup: "Claim/Summary" builds the object for "Claim",
     * and a null or empty name gives null.
     */
    protected final Object getCurrentPage(String currentPageName) {
        return StringUtils.isEmpty(currentPageName) ? null : createGosuTestObject(currentPageName.replaceFirst("/.*", ""));
    }

    private Object createGosuTestObject(String typeName) {
        // Joins PCF_SMOKE_TEST_PREFIX, a dot and the page name into a type name, then constructs
        // that type with this helper as its only argument. The target type therefore needs a
        // matching one-argument constructor.
        return ReflectUtil.construct(PCFSmokeTestConstants.PCF_SMOKE_TEST_PREFIX + "." + typeName, new Object[] {this});
    }
}
