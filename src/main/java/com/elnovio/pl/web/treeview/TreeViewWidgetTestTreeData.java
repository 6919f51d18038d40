/*
 * Fake tree node with a fixed child count that builds fresh leaf nodes on demand. It counts calls
 * to getChildren and getNumChildren so a test can check how often a tree walker queried it.
 */
package com.elnovio.pl.web.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeViewWidgetTestTreeData {

  public TreeViewWidgetTestTreeData(int numChildren) {
    _numChildren = numChildren;
  }

  public List<Object> getChildren() {
    _countGetChildrenCalled++;
    // Each call builds a new list of new nodes, so two calls never return the same child objects.
    // Every child has zero children.
    ArrayList<Object> children = new ArrayList<Object>(_numChildren);
    for (int i = 0; i < _numChildren; i++) {
      children.add(new TreeViewWidgetTestTreeData(0));
    }
    return children;
  }

  public int getNumChildren() {
    _countNumChildrenCalled++;
    return _numChildren;
  }

  public int getCountGetChildrenCalled() {
    return _countGetChildrenCalled;
  }

  public int getCountNumChildrenCalled() {
    return _countNumChildrenCalled;
  }

  private int _numChildren;
  private int _countGetChildrenCalled = 0;
  private int _countNumChildrenCalled = 0;
}
