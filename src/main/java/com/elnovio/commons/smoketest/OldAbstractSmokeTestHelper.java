/*
 * Adapts smoke-test calls that take PCFElementId objects to an old-style browser API that works
 * with string ids. Each overload converts the id with getOldStyleId() and calls the string-based
 * method inherited from SmokeTestHelperBase. The four private inner helpers for tree views,
 * selects, values and list views work the same way, calling back into the enclosing instance. One
 * instance of each is created with the helper and returned by the getters. Menus are opened by
 * probing for a visible arrow, menu icon or sub-menu element in turn, and pressing Enter and the
 * panel list view throw UnsupportedOperationException.
 */
package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;
import gw.testharness.ISmokeTestHelperCallbacks;

import org.apache.commons.lang.ArrayUtils;

/**
 * Contains old implementation of smoke test helper to support tests that run against old style codebase
 * that does not support new element IDs.
 */
public abstract class OldAbstractSmokeTestHelper extends SmokeTestHelperBase {
  /**
   * Non-static inner-class instances bound to this helper; each getter below returns the same
   * object on every call.
   */
  private OldBrowserTreeViewHelper _oldBrowserTabViewHelper = new OldBrowserTreeViewHelper();
  private ISelectHelper _oldBrowserSelectHelper = new OldBrowserSelectHelper();
  private IValueHelper _oldBrowserValueHelper = new OldBrowserValueHelper();
  private IListViewHelper _oldBrowserListViewHelper = new OldBrowserListViewHelper();

  protected OldAbstractSmokeTestHelper(ISmokeTestHelperCallbacks smokeTest) {
    super(smokeTest);
  }

  public String getOptionValueInSelectByLabel(String id, String optionLabel) {
    String[] optionList = getOptionValuesInSelect(id);
    String[] labelList = getOptionLabelsInSelect(id);
    // The value and label arrays must be in the same order, since the label's position picks the
    // value: labels {"One","Two"} with values {"1","2"} give "2" for "Two". A label that is not
    // found makes indexOf return -1, and the array access then throws
    // ArrayIndexOutOfBoundsException.
    return optionList[ArrayUtils.indexOf(labelList, optionLabel)];
  }

  public void clickEnter(String id) {
    throw new UnsupportedOperationException("This operation is not supported.");
  }

  /**
   * Opens the menu for a shortcut/line id.
   * <p/>
   * Will look for a menu shortcut arrow first and click on that if present.
   * <p/>
   * If that fails, look for a Menu Edit icon and then click on that, if present.
   * <p/>
   * If that fails, look for the icon's _ajaxSubMenus element and then click on that if present.
   * <p/>
   * Otherwise, open the ajax menu for the item itself.
   *
   * @param theId a shortcut/line id.
   */
  @Override
  public void openMenu(String theId) {
    String theIdArrow = theId + "_arrow";
    if (isVisible(theIdArrow)) {
      click(theIdArrow);
    } else {
      // shortId keeps the colon, so theId "a:b" gives ":b" and the icon id "a:b:bMenuIcon". An id
      // with no colon makes substring(-1) throw StringIndexOutOfBoundsException.
      String shortId = theId.substring(theId.lastIndexOf(":"));
      String newTheId = theId + shortId + "MenuIcon";
      if (isVisible(newTheId)) {
        click(newTheId);
      } else if (isVisible(newTheId + "_ajaxSubMenus")) {
        click(newTheId + "_ajaxSubMenus");
      } else {
        openAjaxMenuForItem(theId);
      }
    }
  }

  /**
   * Last-resort step of openMenu, open to overriding by subclasses. It clicks the item id plus
   * "_ajaxSubMenus" without first checking that the element is visible.
   */
  protected void openAjaxMenuForItem(String theId) {
    click(theId + "_ajaxSubMenus");
  }

  public void captureScreenshot(String landingScreenshotName) {
  }

  public Boolean isVisible(PCFElementId newId) {
    return isVisible(newId.getOldStyleId());
  }

  public boolean isDisabled(PCFElementId id) {
    return isDisabled(id.getOldStyleId());
  }

  public Object click(PCFElementId id) {
    return click(id.getOldStyleId());
  }

  public String getDisplayText(PCFElementId id) {
    return getDisplayText(id.getOldStyleId());
  }

  public String[] getMessages(PCFElementId id) {
    return getMessages(id.getOldStyleId());
  }

  /**
   * Ids scoped as tree-view node starts are counted by their child tree nodes, and any other id by
   * its own entries.
   */
  public int getNumEntries(PCFElementId newId) {
    if (newId.containsScope(PCFElementId.PCFElementScope.TreeViewNodeStart)) {
      return getNumChildTreeNodes(newId.getOldStyleId());
    } else {
      return getNumEntries(newId.getOldStyleId());
    }
  }

  public ITreeViewHelper getTreeViewHelper() {
    return _oldBrowserTabViewHelper;
  }


  public ISelectHelper getSelectHelper() {
    return _oldBrowserSelectHelper;
  }

  public IValueHelper getValueHelper() {
    return _oldBrowserValueHelper;
  }

  public IListViewHelper getListViewHelper() {
    return _oldBrowserListViewHelper;
  }

  public IListViewHelper getPanelListViewHelper() {
    throw new UnsupportedOperationException();
  }

  /**
   * A list view's paging is treated as a select element: the page value is the select's value and
   * the page count is its option count.
   */
  private class OldBrowserListViewHelper implements IListViewHelper {
    public String getPagingValue(PCFElementId id) {
      return getValue(id.getOldStyleId());
    }

    public void setPagingValue(PCFElementId id, String value) {
      OldAbstractSmokeTestHelper.this.setValue(id.getOldStyleId(), value);
      // Calls refresh() right after setting the page value, before control returns to the caller.
      refresh();
    }

    public int getNumPages(PCFElementId id) {
      return getOptionCountInSelect(id.getOldStyleId());
    }

    public boolean isDisabled(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.isDisabled(id.getOldStyleId());
    }

    public int getNumLVElements(PCFElementId id) {
      throw new UnsupportedOperationException();
    }
  }
  /**
   * Each method converts the id and calls the same-named string-id method of the enclosing helper.
   * The OldAbstractSmokeTestHelper.this qualifier is needed because an unqualified call would only
   * search this inner class's same-named methods. clickEnter therefore ends in
   * UnsupportedOperationException.
   */
  private class OldBrowserValueHelper implements IValueHelper {

    public String getValue(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.getValue(id.getOldStyleId());
    }

    public void setValue(PCFElementId id, String value) {
      OldAbstractSmokeTestHelper.this.setValue(id.getOldStyleId(), value);
    }

    public String getLabel(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.getLabel(id.getOldStyleId());
    }

    public String getIcon(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.getIcon(id.getOldStyleId());
    }

    public String getAltValue(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.getAltValue(id.getOldStyleId());
    }

    public Boolean isEditable(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.isEditable(id.getOldStyleId());
    }

    public boolean isUseJapaneseImperial(PCFElementId id){
      return OldAbstractSmokeTestHelper.this.isUseJapaneseImperial(id.getOldStyleId());
    }

    public void openMenu(PCFElementId id) {
      OldAbstractSmokeTestHelper.this.openMenu(id.getOldStyleId());
    }

    public void clickEnter(PCFElementId id) {
      OldAbstractSmokeTestHelper.this.clickEnter(id.getOldStyleId());
    }
  }

  private class OldBrowserSelectHelper implements ISelectHelper {

    public int getOptionCountInSelect(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.getOptionCountInSelect(id.getOldStyleId());
    }

    public int getSelectOptionIndex(PCFElementId id, String optionValue) {
      return OldAbstractSmokeTestHelper.this.getSelectOptionIndex(id.getOldStyleId(), optionValue);
    }

    public int getSelectOptionIndexByLabel(PCFElementId id, String optionLabel) {
      return OldAbstractSmokeTestHelper.this.getSelectOptionIndexByLabel(id.getOldStyleId(), optionLabel);
    }

    public String[] getValues(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.getValues(id.getOldStyleId());
    }

    public void setValues(PCFElementId id, String[] values) {
      OldAbstractSmokeTestHelper.this.setValues(id.getOldStyleId(), values);
    }

    public String[] getOptionValuesInSelect(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.getOptionValuesInSelect(id.getOldStyleId());
    }

    public String[] getOptionLabelsInSelect(PCFElementId id) {
      return OldAbstractSmokeTestHelper.this.getOptionLabelsInSelect(id.getOldStyleId());
    }
  }

  /**
   * Folders are addressed by prefixing the old-style id, so "node1" becomes "tv_folder_node1".
   * isFolder counts a node as a folder when that folder element is visible.
   */
  private class OldBrowserTreeViewHelper implements ITreeViewHelper {
    private static final String TV_FOLDER = "tv_folder_";

    private String getTreeViewFolderId(String id) {
      return TV_FOLDER + id;
    }

    public void toggleNode(PCFElementId id) {
      click(getTreeViewFolderId(id.getOldStyleId()));
    }

    public boolean isFolderOpen(PCFElementId id) {
      return isTreeFolderOpen(getTreeViewFolderId(id.getOldStyleId()));
    }

    public boolean isFolder(PCFElementId id) {
      return isVisible(getTreeViewFolderId(id.getOldStyleId()));
    }
  }
}
