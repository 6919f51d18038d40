/*
 * Acts as the root node of a tree in list-view tests. It reports itself as expanded and as not a
 * leaf, and its children come from the list given at construction. The child count it reports is
 * the separate number passed in, not the list's size, so the two can differ.
 */
package com.elnovio.pl.web.listview;

import gw.api.tree.TreeNode;

import java.util.List;

public class TestChildrenRowTreeRootNode implements TreeNode
{

  private final int _numSample;
  private final List<TreeNode> _nodes;

  public TestChildrenRowTreeRootNode( int numSample, List<TreeNode> nodes )
  {
    _numSample = numSample;
    _nodes = nodes;
  }

  /**
   * For example, built with 5 and a list of 3 nodes, this reports 5, while getChild(4) fails on
   * the list lookup.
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
   * setData and toggle do nothing, so getData stays null and isExpanded stays true.
   */
  public final void setData( Object data )
  {
  }

  public final void toggle()
  {
  }

}
