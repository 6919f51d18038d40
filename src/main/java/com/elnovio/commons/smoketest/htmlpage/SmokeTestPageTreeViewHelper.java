/*
 * Drives tree view nodes found by id: toggling and clicking them and reading folder state and
 * child count. Each method fetches the tree node widget through getWidget and forwards the call.
 * The toggle, click and child count pass the page to the widget; the two folder checks read only
 * the node itself.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.ITreeViewHelper;

import gw.smoketest.platform.web.PCFElementId;

/** Tree view helper for the "new" PCF engine, which reads data from HTML */
public class SmokeTestPageTreeViewHelper extends AbstractSmokeTestPageHelper implements ITreeViewHelper
{
  public SmokeTestPageTreeViewHelper( SmokeTestPage page )
  {
    super( page );
  }

  public void toggleNode( PCFElementId id )
  {
    getTreeViewNodeWidget( id ).toggleNode( getPage() );
  }

  public boolean isFolderOpen( PCFElementId id )
  {
    return getTreeViewNodeWidget( id ).isFolderOpen();
  }

  public boolean isFolder( PCFElementId id )
  {
    return getTreeViewNodeWidget( id ).isFolder();
  }

  public int getNumChildren( PCFElementId id )
  {
    return getTreeViewNodeWidget( id ).getNumChildren( getPage() );
  }

  public void click( PCFElementId id )
  {
    getTreeViewNodeWidget( id ).click( getPage() );
  }

  private SmokeTestTreeNodeWidget getTreeViewNodeWidget( PCFElementId id )
  {
    return getPage().getWidget( id, SmokeTestTreeNodeWidget.class );
  }
}
