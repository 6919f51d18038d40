/*
 * Serves as a root tree node for list-view tests. It reports itself as expanded and as not a leaf,
 * and returns the children list given at construction. Its child count is the number passed in,
 * which need not match that list's size.
 */
package com.elnovio.pl.web.listview;

import gw.api.tree.TreeNode;

import java.util.List;

public class TestFriendsRowTreeRootNode implements TreeNode
{

  private final int _numSample;
  private final List<TreeNode> _nodes;

  public TestFriendsRowTreeRootNode( int numSample, List<TreeNode> nodes )
  {
    _numSample = numSample;
    _nodes = nodes;
  }

  /**
   * The count comes from the constructor argument; for example, 2 with an empty list reports 2,
   * and getChild(0) then fails on the list lookup.
   */
  public int getNumChildren()
  {
    return _numSample;
  }

  public List<? extends TreeNode> getChildren()
  {
    return _nodes;
  }

  public TreeNode getChild( int idx )
  {
    return _nodes.get( idx );
  }

  public final Object getData()
  {
    return null;
  }

  public final boolean isExpanded()
  {
    return true;
  }

  public final boolean isLeaf()
  {
    return false;
  }

  /**
   * setData and toggle do nothing, so getData stays null and the node stays expanded.
   */
  public final void setData( Object data )
  {
  }

  public final void toggle()
  {
  }

}
