package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Splitter;

import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Wrapper to encapsulate the logic required to open and close a tree view node
 * within a Smoke Test.
 */
public class SmokeTestTreeNodeWidget extends SmokeTestWidget
  implements ISmokeTestActionWidget {

  private static String TREE_VIEW_UTIL_ELEM_ID = "gw-util--treeview";
  private static String TREE_VIEW_TABLE_CLASS = "gw-TreeViewWidget";
  private static String FOLDER_OPEN_CLASS = "gw-TreeView--expanded-icon";
  private static String FOLDER_CLOSED_CLASS = "gw-TreeView--collapsed-icon";
  @SuppressWarnings("unused")
  private static String TREE_VIEW_NODE_TEXT_CLASS = "gw-TreeView--node--text";
  // Length of the prefix in front of the tree view action in the data-gw-click attribute
  private static int TREE_VIEW_ACTION_LEN = "gwTreeView.treeViewAction ".length();

  private Element _treeViewElement;
  private String _treeViewId;

  /**
   * Creates a {@link SmokeTestTreeNodeWidget} for the wrapped tree node cell element.
   * @param cellElement the tree node cell element to wrap
   */
  public SmokeTestTreeNodeWidget(final Element cellElement) {
    super(cellElement);
    // The tree view id is resolved once here; if the cell has no enclosing tree view table this
    // dereferences null and construction fails.
    this._treeViewId = getTreeViewElement(cellElement).id();
  }

  /**
   * Traverses the DOM tree starting from the given element and returns the
   * enclosing parent element that has the class name that indicates such element
   * is the tree view table.
   *
   * @param nodeElement element to check/start with when looking for enclosing tree view
   * @return the enclosing tree view table element, or null if there is none
   */
  public static Element getTreeViewElement (final Element nodeElement) {
    final Element element = ElementFind.enclosingWithClass(nodeElement, TREE_VIEW_TABLE_CLASS)
      .orElse(null);
    return element;
  }

  /**
   * Submits the element's tree view toggle action as input to the smoke test
   * event handler: 1) Set the tree node toggle command on the tree view util
   * element, 2) Fire the tree view action and 3) Reset the util element.
   *
   * @param page the {@link SmokeTestPage} to submit the tree view action against
   */
  public void toggleNode(final SmokeTestPage page) {
    // The util element must carry this node's command before the event fires, and is cleared
    // afterwards so a later action on the same page does not reuse a stale command.
    setTreeUtilElement(page, getTreeCmd(this.getElement()));
    // The event name is the tree view id plus "_act", e.g. "claimTree_act" for id "claimTree".
    page.fireEvent(_treeViewId + "_act", "");
    setTreeUtilElement(page, "");
  }

  /**
   * Checks if the folder opened icon is present in the wrapped tree
   * node cell element.
   *
   * @return true if the cell node contains elements that indicate the folder is open
   */
  public boolean isFolderOpen() {
    return this.getElement().getElementsByClass(FOLDER_OPEN_CLASS).size() > 0;
  }

  /**
   * Checks whether a cell is a folder that can be toggled to show/hide children.
   *
   * Note: this only check for the currently open/closed folder classes, but does not
   * take into account if the folder is actually open or closed. If a cell has
   * any of the open/closed classes, it is assumed to be a folder.
   *
   * @return true if the cell node contains classes that indicate the cell is a folder.
   */
  public boolean isFolder() {
    final Element element = this.getElement();
    return element.getElementsByClass(FOLDER_CLOSED_CLASS).size() > 0 ||
           element.getElementsByClass(FOLDER_OPEN_CLASS).size() > 0;
  }

  /**
   * Returns the number of direct children this node has, regardless of whether
   * the node is currently collapsed or expanded.
   *
   * @param page the SmokeTestPage containing the TreeView
   * @return number of direct children
   */
  public int getNumChildren(final SmokeTestPage page) {
    final Element element = this.getElement();
    final String parentId = element.id();

    // We need to differentiate the Direct children of this node from the indirect
    // children. Direct children ids will end with a dash and an index.
    // Eg. parent id = "foo" -> chid id = "foo-1"
    //  *Note: parent id can be empty.
    final Pattern childPattern = Pattern.compile("\\A" + parentId + "-\\d+\\z");
    // Uses the cached per-page lookup, not the static overload, so the tree view is found by id
    // rather than by walking up from the cell.
    final Element treeViewElement = getTreeViewElement(page);
    return treeViewElement.getElementsByAttributeValueMatching("id", childPattern).size();
  }

  /**
   * Submits the tree view action of the parent element as input to the smoke test
   * event handler: 1) Set the tree node command on the tree view util element,
   * 2) Fire the tree view action and 3) Reset the util element.
   *
   * @param page the {@link SmokeTestPage} to submit the tree view action against
   */
  @Override
  public void click(final SmokeTestPage page) {
    final Element element = this.getElement();

    // The parent element holds the click action of this node
    final Element associatedRow = element.parent();

    setTreeUtilElement(page, getTreeCmd(associatedRow));
    page.fireEvent(_treeViewId + "_act", "");
    setTreeUtilElement(page, "");
  }

  /**
   * A node without a click action is disabled.
   */
  @Override
  public boolean isDisabled() {
    return getElement().parent().getElementsByAttribute("data-gw-click").isEmpty();
  }

  @Override
  public boolean hasMenu(final SmokeTestPage page) {
    throw new UnsupportedOperationException("Tree node does not currently support hasMenu");
  }

  @Override
  public void openMenu(final SmokeTestPage page) {
    throw new UnsupportedOperationException("Tree node does not currently support openMenu");
  }

  /**
   * Builds "act;nodeId" from the first data-gw-click found in or below the element. For
   * "gwTreeView.treeViewAction act:expand nodeId:n5" this gives "expand;n5".
   */
  private String getTreeCmd (final Element element) {
    final String OPEN_GROUP = "act";
    final String CONTEXT_GROUP = "nodeId";
    final Elements cmdElements = element.getElementsByAttribute("data-gw-click");
    if (cmdElements.size() > 0) {
      String clickStr = cmdElements.first().attr("data-gw-click");
      // Cut off the prefix to get the key:value pairs of the tree view action
      clickStr = clickStr.substring(TREE_VIEW_ACTION_LEN);
      // Pairs are split on single spaces. A pair without ':' or a repeated key makes the splitter
      // throw IllegalArgumentException.
      final Map<String, String> clickStrMap =
        Splitter.on(" ").withKeyValueSeparator(":").split(clickStr);

      final String action = clickStrMap.get(OPEN_GROUP);
      final String nodeId = clickStrMap.get(CONTEXT_GROUP);

      if (action == null || action.length() == 0) {
        throw new IllegalArgumentException("Failed to find toggle action for element: " + element.id());
      } else if(nodeId == null || nodeId.length() == 0) {
        throw new IllegalArgumentException("Failed to find usable node id for element: " + element.id());
      }

      return action + ";" + nodeId;
    }
    throw new IllegalStateException("Unable to create toggle cmd for element: " + element.id());
  }

  // Sets the name and value attributes for the tree view util element. Conveys the
  // command for the tree view node to expand / collapse.
  private void setTreeUtilElement(final SmokeTestPage page, final String toggleCmd) {
    // All tree views share this one util element; the name attribute tells the handler which tree
    // the value belongs to.
    final Element treeViewUtilELement = page.getById(TREE_VIEW_UTIL_ELEM_ID);
    treeViewUtilELement.attr("name", this._treeViewId);
    treeViewUtilELement.val(toggleCmd);
  }

  // Gets the cached tree view element
  private Element getTreeViewElement (final SmokeTestPage page) {
    // The lookup is cached on first use, so later calls ignore the page argument.
    if (this._treeViewElement == null) {
      this._treeViewElement = page.getById(this._treeViewId);
    }
    return this._treeViewElement;
  }
}
