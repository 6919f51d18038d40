// Stand-in for the platform's node of a tree view.
package gw.api.tree;

import java.util.List;

public interface TreeNode {
  int getNumChildren();

  List<? extends TreeNode> getChildren();

  TreeNode getChild(int idx);

  Object getData();

  boolean isExpanded();

  boolean isLeaf();

  void setData(Object data);

  void toggle();
}
