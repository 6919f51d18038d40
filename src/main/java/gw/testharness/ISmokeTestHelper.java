/*
 * Declares a scriptable helper for smoke tests that works on the current page through named
 * elements, adding element queries, value setting, select and tree handling, clicks, file
 * transfer, login, messages and page assertions to the page, dialog and entry-point calls it
 * inherits. FileInfo and WidgetDownload are small immutable holders: one pairs an upload's file
 * with the name it is sent under, the other pairs a downloaded body with its response headers.
 * Every method here carries @Scriptable(ALL) except clickEnter, and the interface as a whole is
 * marked @PublishInGosu.
 */
package gw.testharness;

import com.elnovio.commons.smoketest.cheatsheet.WebElementDescription;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Map;

@PublishInGosu
public interface ISmokeTestHelper extends ISmokeTest {

  /**
   * A file to upload, sent under the given name with the content type its name suggests.
   */
  public static class FileInfo {
    /**
     * The file whose bytes form the upload; it is stored as given, so no existence or null check
     * happens here.
     */
    private final File _content;
    /**
     * The name the upload is sent under, which can differ from the file's own name; getMimeType
     * derives the content type from this value, not from _content.
     */
    private final String _name;

    /**
     * Stores both arguments unchanged; the fields are final, so a FileInfo never changes after
     * construction.
     */
    public FileInfo(File content, String name) {
      _content = content;
      _name = name;
    }

    public File getContent() {
      return _content;
    }

    public String getName() {
      return _name;
    }

    /**
     * Looks up the extension of _name in the platform's file-name map, so "notes.txt" yields
     * "text/plain". An extension the map does not know, or a name without one, makes that lookup
     * return null, and the generic binary type "application/octet-stream" is returned instead.
     */
    public String getMimeType() {
      String mimeType = URLConnection.guessContentTypeFromName(_name);
      return mimeType != null ? mimeType : "application/octet-stream";
    }
  }

  /**
   * The body and headers of a file that a download widget fetched.
   */
  public static class WidgetDownload {
    /**
     * The downloaded body exactly as passed in; this holder never reads, wraps or closes it.
     */
    private final InputStream _inputStream;
    /**
     * Each header name maps to a collection of values, so a header repeated in the response keeps
     * all of its values rather than only the last.
     */
    private final Map<String, Collection<String>> _headers;

    /**
     * Stores the stream and header map unchanged, so later changes to the map by whoever built it
     * show through getHeaders.
     */
    public WidgetDownload(InputStream inputStream, Map<String, Collection<String>> headers) {
      _inputStream = inputStream;
      _headers = headers;
    }

    public InputStream getInputStream() {
      return _inputStream;
    }

    public Map<String, Collection<String>> getHeaders() {
      return _headers;
    }
  }

  /**
   * Declares MalformedURLException apart from the wider IOException, so a script can tell a bad
   * URL from a failed transfer.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public InputStream download(String elementName) throws MalformedURLException, IOException;

  /**
   * Takes the element to upload through, the name to send the file under and the file itself, and
   * returns the response body as a stream.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public InputStream upload(String elementName, String fileName, File file) throws IOException;

  @Scriptable(ScriptabilityModifier.ALL)
  public WebElementDescription getElement(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public void login(String user, String pass);

  @Scriptable(ScriptabilityModifier.ALL)
  public void logout();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getCurrentPageName();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getCurrentWorksheetName();

  @Scriptable(ScriptabilityModifier.ALL)
  public void askToContinue();

  @Scriptable(ScriptabilityModifier.ALL)
  public void askToContinue(String step);

  @Scriptable(ScriptabilityModifier.ALL)
  public void refresh();

  @Scriptable(ScriptabilityModifier.ALL)
  public void chooseCancelOnNextConfirmation();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isConfirmationShowing();

  /**
   * Writes the current page's contents and its resource files into the specified vfs file name
   * @throws IOException
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void saveCurrentPage(String vfsName) throws IOException;

  /**
   * Writes the file contents  into the specified vfs file name
   * @throws IOException
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void writeBinaryFile(String vfsName, InputStream contents) throws IOException;

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean doesExist(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isVisible(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public void openMenu(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isDisabled(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isEditable(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isUseJapaneseImperial(String name);

  /**
   * Chooses an option by position, while setElementInSelectByLabel matches by visible text;
   * getSelectOptionIndexByLabel returns an int position that this method can take.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setElementInSelectByIndex(String name, int index);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setElementInSelectByLabel(String name, String label);

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getOptionValuesInSelect(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getOptionLabelsInSelect(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getOptionValueInSelectByLabel(String selectName, String label);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setValue(String name, String value);

  /**
   * The plural form of setValue, for elements that hold several values; getValues reads them back
   * as an array.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setValues(String name, String[] value);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getValue(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getValues(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getAltValue(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getIcon(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getLabel(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getDisplayText(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public Object click(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public void clickNoWait(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public int getElementCount(String name);

  /**
   * @return the number of links and texts in the document
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumEntries(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getShortAppName();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getFullAppName();

  /**
   * The pause length is given in milliseconds as a long, so 1500 means one and a half seconds.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void pauseForGivenMillis(long millis);
  
  @Scriptable(ScriptabilityModifier.ALL)
  public void log(String message);
  
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getMessages();
  
  /**
   * The overload with a severity string returns only messages of that severity; the one without it
   * takes no filter.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getMessages(String severity);

  public void clickEnter(String name);

  /**
   * The condition comes first and the failure message second.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void assertTrue(boolean value, String msg);

  @Scriptable(ScriptabilityModifier.ALL)
  public void assertOnPage(String name);

  /**
   * Returns the result as a boolean, whereas assertOnPage, given the same page name, returns
   * nothing.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean checkIfOnPage(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean textExistsInPage(String text);

  @Scriptable(ScriptabilityModifier.ALL)
  public void verifyTextInPage(String text);

  @Scriptable(ScriptabilityModifier.ALL)
  public void verifyTextNotInPage(String text);
  
  @Scriptable(ScriptabilityModifier.ALL)
  public int getSelectOptionIndex(String select, String value);
  
  @Scriptable(ScriptabilityModifier.ALL)
  public int getSelectOptionIndexByLabel(String select, String label);

  @Scriptable(ScriptabilityModifier.ALL)
  public int getOptionCountInSelect(String select);

  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumChildTreeNodes(String selector);
  
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isTreeFolderOpen(String selector);
  
  @Scriptable(ScriptabilityModifier.ALL)
  public void clickLinkWithText(String text);

}
