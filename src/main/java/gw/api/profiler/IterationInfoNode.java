/*
 * Swing tree node for a tree of profiler tags, where each child records that its tag is called by,
 * or iterated over by, its parent's tag. Children are kept in an ordered list, which backs the
 * TreeNode index methods, and in a map keyed by tag for getChild lookups. addChild updates both
 * and sets the child's parent pointer. A node with a null tag is the root, shown as "Root".
 * writeAnalysis walks up to the root and prints the path as tag names joined by arrows.
 */
package gw.api.profiler;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

public class IterationInfoNode implements TreeNode
{
  private final ProfilerTag _tag;
  private final boolean _caller;
  private final String _description;
  private IterationInfoNode _parent;
  private final List<IterationInfoNode> _children;
  private final Map<ProfilerTag, IterationInfoNode> _childrenMap;

  public IterationInfoNode( ProfilerTag tag, boolean caller )
  {
    _tag = tag;
    _caller = caller;
    if( _tag == null )
    {
      _description = "Root";
    }
    else
    {
      // Example: a tag named "load" created with caller true displays as "load (caller)".
      _description = _tag.getName() + " (" + (caller ? "caller" : "iterated") + ")";
    }
    _children = new ArrayList<IterationInfoNode>();
    _childrenMap = new HashMap<ProfilerTag, IterationInfoNode>();
  }

  public ProfilerTag getProfilerTag()
  {
    return _tag;
  }

  public IterationInfoNode getParent()
  {
    return _parent;
  }

  private void setParent( IterationInfoNode parent )
  {
    _parent = parent;
  }

  public IterationInfoNode getChild( ProfilerTag tag )
  {
    return _childrenMap.get( tag );
  }

  public void addChild( IterationInfoNode child )
  {
    // A node may belong to only one parent; reattaching throws rather than leaving it in two child
    // lists.
    if( child.getParent() != null )
    {
      throw new IllegalStateException( "Node already has a parent: " + child.getProfilerTag().getName() );
    }
    _children.add( child );
    // A second child with the same tag stays in the list but replaces the earlier one in the map,
    // so getChild then returns the newer child.
    _childrenMap.put( child.getProfilerTag(), child );
    child.setParent( this );
  }

  public List<IterationInfoNode> getChildren()
  {
    // Returns the live list; callers adding to it bypass the map and the parent pointer.
    return _children;
  }

  @Override
  public TreeNode getChildAt( int childIndex )
  {
    return _children.get( childIndex );
  }

  @Override
  public int getChildCount()
  {
    return _children.size();
  }

  @Override
  public int getIndex( TreeNode node )
  {
    int index = 0;
    for( IterationInfoNode child : _children )
    {
      // equals is not overridden in this class, so this matches by identity; -1 means the node is
      // not a direct child.
      if( child.equals( node ) )
      {
        return index;
      }
      index++;
    }
    return -1;
  }

  @Override
  public boolean getAllowsChildren()
  {
    return true;
  }

  @Override
  public boolean isLeaf()
  {
    return _children.isEmpty();
  }

  @Override
  public Enumeration children()
  {
    return Collections.enumeration( _children );
  }

  public String toString()
  {
    return _description;
  }

  protected void writeAnalysis( Writer writer ) throws IOException
  {
    // The root writes nothing; the recursion writes ancestors first, so the path reads from the
    // top down.
    if( getParent() != null )
    {
      getParent().writeAnalysis( writer );
      // No arrow is written under the root, so the first tag starts the line. Example: root, then
      // A, then B created with caller false writes "A --iterates over--> B".
      if( getParent().getProfilerTag() != null )
      {
        if( _caller )
        {
          writer.append( " --calls--> " );
        }
        else
        {
          writer.append( " --iterates over--> " );
        }
      }
      writer.append( _tag.getName() );
    }
  }
}
