/*
 * Builds a Swing TreeNode tree of FrameNode objects from a ProfilerStack's frames and lets nodes
 * whose frame fails a predicate be merged into their parent node. createTree walks the frames
 * depth first from the entry point, creates one node per frame, links it under its parent's node
 * and gives it a category, then runs a breadth-first pass that collapses failing nodes. Every
 * FrameNode reads the comparator last passed to createTree from the shared processor when it
 * lazily sorts its children, so that comparator must be set before the tree is shown. Static
 * helpers find leaves around matching nodes and build a TreePath from a node up to the root.
 */
package gw.api.profiler;

import gw.util.Predicate;
import gw.util.Stack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Provides analysis on the {@link gw.api.profiler.ProfilerStack}. Takes care of providing a nested tree view of the stack, and
 * allows for collapsing similar frames into one for easier navigation.
 */
final class StackProcessor {

  private final ProfilerStack _profilerStack;
  /**
   * Compared by identity in createTree to choose between re-sorting the given tree and building a
   * new one.
   */
  private ProfilerFramePredicate _prevPredicate;
  /**
   * Shared by every FrameNode of the tree for sorting its children, and replaced on each
   * createTree call.
   */
  private Comparator<FrameNode> _comparator;

  StackProcessor( ProfilerStack profilerStack ) {
    _profilerStack = profilerStack;
    _prevPredicate = null;
  }

  public ProfilerStack getProfilerStack() {
    return _profilerStack;
  }

  /**
   * Wraps the string in a new ProfilerFramePredicate, which can never be the same object as
   * _prevPredicate, so this overload always builds a new tree.
   */
  public FrameNode createTree( FrameNode prevRoot, String predicate, Comparator<FrameNode> comparator ) {
    return createTree( prevRoot, new ProfilerFramePredicate( predicate ), comparator );
  }

  public FrameNode createTree( FrameNode prevRoot, ProfilerFramePredicate predicate, Comparator<FrameNode> comparator ) {
    assert comparator != null;

    _comparator = comparator;
    // Identity test: an equal but distinct predicate object still leads to a full rebuild.
    if( _prevPredicate == predicate ) {
      //Only resort, since predicate has not changed
      LinkedList<FrameNode> toVisit = new LinkedList<FrameNode>();
      toVisit.add( prevRoot );

      while( !toVisit.isEmpty() ) {
        FrameNode node = toVisit.remove( 0 );
        // Only the cached sorted list is dropped, so the next Swing access sorts with the new
        // comparator; structure, merged frames and times stay as they are.
        node.forceResort();

        Collection<FrameNode> children = node.getChildren();
        for( FrameNode child : children ) {
          toVisit.add( child );
        }
      }
      return prevRoot;
    }
    else {
      // Lets a child find its parent's node; a parent is popped and mapped before its children are
      // pushed, so the lookup below always finds it.
      Map<ProfilerFrame, FrameNode> frameToNode = new HashMap<ProfilerFrame, FrameNode>();
      Stack<ProfilerFrame> stack = new Stack<ProfilerFrame>();
      // Pushed and popped in lockstep with stack, so each popped frame gets the category chosen
      // for it when it was pushed.
      Stack<ProfilerCategory> categoryStack = new Stack<ProfilerCategory>();

      stack.push( _profilerStack.getEntryPointFrame() );
      categoryStack.push( ProfilerTagBase.getProfilerCategory( _profilerStack.getEntryPointFrame().getTag() ) );
      while( !stack.isEmpty() ) {
        ProfilerFrame frame = stack.pop();
        ProfilerCategory categoryBeingTallied = categoryStack.pop();

        FrameNode frameNode = new FrameNode( this, frame, categoryBeingTallied );
        frameToNode.put( frame, frameNode );

        ProfilerFrame parentProfilerFrame = frame.getParent();
        if( parentProfilerFrame != null ) {
          FrameNode parentFrameNode = frameToNode.get( parentProfilerFrame );
          parentFrameNode.addChild( frameNode );
        }

        List<ProfilerFrame> children = frame.getChildren();
        Stack<ProfilerFrame> childrenStack = new Stack<ProfilerFrame>();
        for( ProfilerFrame child : children ) {
          //child node is meant to be visited in the order in which it falls, however when
          //DFS on stack these children will be reversed unless we reverse them before adding them
          childrenStack.push( child );
        }

        while( !childrenStack.isEmpty() ) {
          ProfilerFrame childFrame = childrenStack.pop();
          stack.push( childFrame );


          ProfilerCategory childCategory = ProfilerTagBase.getProfilerCategory( childFrame.getTag() );
          // A child whose tag maps to Other inherits the category its parent is tallying; e.g.
          // under a frame tallied as category X, an Other child and its Other descendants are all
          // tallied as X, while a non-Other child starts its own category.
          if( categoryBeingTallied != null && childCategory == ProfilerCategory.Other ) {
            categoryStack.push( categoryBeingTallied );   //follow parent
          }
          else {
            categoryStack.push( childCategory );
          }
        }
      }
      // Both stacks grew and shrank together, so an empty frame stack means an empty category
      // stack.
      assert categoryStack.isEmpty();

      FrameNode rootFrameNode = frameToNode.get( getProfilerStack().getEntryPointFrame() );
      // Collapsing runs only after the whole tree exists, because merging moves children and
      // frames into ancestors.
      visitChildrenAndPotentiallyCollapse( rootFrameNode, predicate );

      return rootFrameNode;
    }

  }

  /**
   * Visits nodes breadth first; the root is never collapsed. A failing node merges into its parent
   * but its children are still queued, now reparented, so a chain of failing nodes folds into the
   * nearest passing ancestor. E.g. A, B, C in a line with B and C failing: B merges into A and C
   * moves under A, then C is visited and merges into A too.
   */
  private static void visitChildrenAndPotentiallyCollapse( FrameNode root, ProfilerFramePredicate predicate ) {
    LinkedList<FrameNode> toVisit = new LinkedList<FrameNode>();
    toVisit.add( root );

    while( !toVisit.isEmpty() ) {
      FrameNode node = toVisit.remove( 0 );
      if( node.getParent() != null ) {
        // Tests only the first frame, which is the node's own frame, since frames merged in later
        // are appended after it.
        if( !predicate.evaluate( node.getProfilerFrames().get( 0 ) ) ) {
          node.collapseIntoParent();
        }
      }

      Collection<FrameNode> children = node.getChildren();
      for( FrameNode child : children ) {
        toVisit.add( child );
      }
    }
  }

  public static final class FrameNode implements TreeNode {

    /**
     * Orders category/time entries by descending time, e.g. times 30 and 70 come out as 70 then
     * 30.
     */
    private static final Comparator<Map.Entry<ProfilerCategory, Integer>> CATEGORY_TIME_ENTRY_COMPARATOR = new Comparator<Map.Entry<ProfilerCategory, Integer>>() {
      @Override
      public int compare( Map.Entry<ProfilerCategory, Integer> o1, Map.Entry<ProfilerCategory, Integer> o2 ) {
        return o2.getValue() - o1.getValue(); //we want decreasing order
      }
    };

    private final StackProcessor _stackProcessor;

    /**
     * Frames merged into this node, in insertion order, starting with the frame it was built from.
     */
    private final LinkedHashSet<ProfilerFrame> _profilerFrames;
    /**
     * Time per category; collapseIntoParent adds a merged child's times into these.
     */
    private final EnumMap<ProfilerCategory, Integer> _categoryTimes;

    private final String _profilerTagName;
    private final int _offset;

    /**
     * -1 marks a cached total as not yet computed; collapseIntoParent resets both to -1.
     */
    private int _frameTime = -1;
    private int _elapsedTime = -1;
    private FrameNode _parent;
    private final ArrayList<FrameNode> _children;
    /**
     * Lazily built copy of _children sorted by the processor's comparator; null means it must be
     * rebuilt.
     */
    private List<FrameNode> _childrenSorted;

    private final String _displayInfo;

    public FrameNode( StackProcessor stackProcessor, ProfilerFrame profilerFrame, ProfilerCategory category ) {
      _stackProcessor = stackProcessor;

      _profilerFrames = new LinkedHashSet<ProfilerFrame>();
      _profilerFrames.add( profilerFrame );

      _categoryTimes = new EnumMap<ProfilerCategory, Integer>( ProfilerCategory.class );
      _categoryTimes.put( category, profilerFrame.getFrameTime() );

      _profilerTagName = profilerFrame.getTag().getName();

      _offset = profilerFrame.getOffset();

      _children = new ArrayList<FrameNode>();
      _childrenSorted = null;

      // The percentage is this frame's elapsed time times 100 over the stack total, e.g. 250 of
      // 1000 gives 25 before formatting; a zero total leaves the suffix empty to avoid dividing by
      // zero. The text is fixed here, while the node holds only its own frame.
      String percent = _stackProcessor._profilerStack.getTotalElapsedTime() == 0 ? "" : " (" + CategoryRendererHelper.PERCENT_FORMATTER.format( ((getElapsedTime()) * 100.0) / _stackProcessor._profilerStack.getTotalElapsedTime() ) + "%)";
      _displayInfo = getProfilerTagName() + percent;
    }

    public List<ProfilerFrame> getProfilerFrames() {
      // Copies the set into a list so callers can index it, e.g. get(0) for the node's own frame,
      // without changing the node.
      return Collections.unmodifiableList( new ArrayList<ProfilerFrame>( _profilerFrames ) );
    }

    public Map<ProfilerCategory, Integer> getCategoryTimes() {
      return Collections.unmodifiableMap( _categoryTimes );
    }

    public List<Map.Entry<ProfilerCategory, Integer>> getCategoryTimesSorted() {
      // Copies the entries so sorting does not touch the EnumMap.
      List<Map.Entry<ProfilerCategory, Integer>> categoryTimes = new ArrayList<Map.Entry<ProfilerCategory, Integer>>( _categoryTimes.entrySet() );
      Collections.sort( categoryTimes, CATEGORY_TIME_ENTRY_COMPARATOR );
      return Collections.unmodifiableList( categoryTimes );
    }

    public String getProfilerTagName() {
      return _profilerTagName;
    }

    public int getOffset() {
      return _offset;
    }

    public int getFrameTime() {
      // Sums over all merged frames on the first call and caches the total until it is reset to
      // -1.
      if( _frameTime == -1 ) {
        int frameTime = 0;
        for( ProfilerFrame profilerFrame : _profilerFrames ) {
          frameTime += profilerFrame.getFrameTime();
        }
        _frameTime = frameTime;
      }
      return _frameTime;
    }

    public int getElapsedTime() {
      if( _elapsedTime == -1 ) {
        int elapsedTime = 0;
        for( ProfilerFrame profilerFrame : _profilerFrames ) {
          elapsedTime += profilerFrame.getElapsedTime();
        }
        _elapsedTime = elapsedTime;
      }
      return _elapsedTime;
    }

    public FrameNode getParent() {
      return _parent;
    }

    /**
     * The Swing accessors index the sorted view, so child order in the UI follows the comparator,
     * not insertion order.
     */
    public TreeNode getChildAt( int childIndex ) {
      sortChildrenIfNecessary();
      return _childrenSorted.get( childIndex );
    }

    public int getChildCount() {
      // The unsorted list has the same size as the sorted copy, so no sort is needed.
      return _children.size();
    }

    public int getIndex( TreeNode node ) {
      sortChildrenIfNecessary();
      return _childrenSorted.indexOf( (FrameNode) node );
    }

    public boolean getAllowsChildren() {
      return true;
    }

    public boolean isLeaf() {
      return _children.isEmpty();
    }

    public Enumeration<FrameNode> children() {
      sortChildrenIfNecessary();
      return Collections.enumeration( _childrenSorted );
    }

    private void sortChildrenIfNecessary() {
      if( _childrenSorted == null ) {
        _childrenSorted = new ArrayList<FrameNode>( _children );
        Collections.sort( _childrenSorted, _stackProcessor._comparator );
      }
    }

    void addChild( FrameNode child ) {
      // Sets the back link before adding, so getParent and constructTreePath see the new parent.
      child._parent = this;
      _children.add( child );
    }

    void removeChild( FrameNode child ) {
      child._parent = null;
      _children.remove( child );
    }

    /**
     * Returns the live, unsorted list; traversals here only copy from it into their own queues.
     */
    Collection<FrameNode> getChildren() {
      return _children;
    }

    /**
     * Moves this node's children under the parent, adds its frames, and sums its category times
     * into the parent's, e.g. parent {X:10} plus child {X:5, Y:3} gives {X:15, Y:3}, then unlinks
     * itself. Needs a non-null parent. The children also stay in this node's own list, which lets
     * the caller's traversal still queue them.
     */
    void collapseIntoParent() {
      for( FrameNode child : _children ) {
        _parent.addChild( child );
      }

      _parent._profilerFrames.addAll( _profilerFrames );

      for( Map.Entry<ProfilerCategory, Integer> entry : _categoryTimes.entrySet() ) {
        ProfilerCategory category = entry.getKey();
        Integer time = _parent._categoryTimes.get( category );
        if( time == null ) {
          time = 0;
        }

        _parent._categoryTimes.put( category, time + entry.getValue() );
      }

      _parent.removeChild( this );

      _frameTime = _elapsedTime = -1;
      forceResort();
    }

    void forceResort() {
      _childrenSorted = null;
    }

    @Override
    public String toString() {
      return _displayInfo;
    }
  }

  public void showNodeDetails( ProfilerStackNavigatorAnalysisViewerPanel stackViewerPanel, TreePath selectionPath ) {
    // The path's last component is the selected node; the cast needs the tree model to hold
    // FrameNodes.
    FrameNode frameNode = (FrameNode) selectionPath.getLastPathComponent();
    FrameNodeDetails.showFrameNodeDetails( stackViewerPanel, frameNode );
  }

  /**
   * Walks the tree depth first in preorder, children in insertion order, collecting the leaf
   * before a match and stopping at the first non-matching leaf after one. E.g. leaves L1, L2, L3
   * with only L2 matching: L1 is remembered, L2's match adds L1 and L2 is remembered, then L3 adds
   * L2 and L3, giving [L1, L2, L3]. With no match the list is empty.
   */
  public static List<FrameNode> getLeavesAround( FrameNode root, Predicate<FrameNode> predicate ) {
    List<FrameNode> nodesThatMatch = new ArrayList<FrameNode>();

    Stack<FrameNode> toVisit = new Stack<FrameNode>();
    toVisit.push( root );

    FrameNode prevLeaf = null;
    boolean addNextLeaf = false;
    while( !toVisit.isEmpty() ) {
      FrameNode node = toVisit.pop();
      boolean predicateCheck = predicate.evaluate( node );

      if( predicateCheck ) {
        if( prevLeaf != null ) {
          nodesThatMatch.add( prevLeaf );
          prevLeaf = null;
        }
        addNextLeaf = true;
      }

      if( node.isLeaf() ) {
        // A matching leaf, or any leaf before the first match, becomes the remembered leaf; a
        // non-matching leaf after a match ends the search.
        if( predicateCheck || !addNextLeaf ) {
          prevLeaf = node;
        }
        else {
          if( prevLeaf != null ) {
            nodesThatMatch.add( prevLeaf );
          }
          nodesThatMatch.add( node );
          break;
        }
      }

      Collection<FrameNode> children = node.getChildren();
      Stack<FrameNode> childrenStack = new Stack<FrameNode>();
      for( FrameNode child : children ) {
        childrenStack.push( child );
      }

      while( !childrenStack.isEmpty() ) {
        toVisit.push( childrenStack.pop() );
      }
    }

    return nodesThatMatch;
  }

  /**
   * Walks parent links to the root, putting each node in front, so the path runs root first as
   * TreePath expects.
   */
  public static TreePath constructTreePath( FrameNode node ) {
    LinkedList<FrameNode> list = new LinkedList<FrameNode>();

    while( node != null ) {
      list.addFirst( node );
      node = node.getParent();
    }
    return new TreePath( list.toArray( new FrameNode[list.size()] ) );
  }

  /**
   * Matches any node whose merged frames include the given frame, so a frame is still found after
   * it collapsed into an ancestor.
   */
  public static final class ContainsFrameFrameNodePredicate implements Predicate<FrameNode> {

    private final ProfilerFrame _frame;

    public ContainsFrameFrameNodePredicate( ProfilerFrame frame ) {
      _frame = frame;
    }

    @Override
    public boolean evaluate( FrameNode frameNode ) {
      return frameNode._profilerFrames.contains( _frame );
    }
  }

  /**
   * Matches on the node's offset, taken from its own frame at construction; offsets of frames
   * merged in later are not checked.
   */
  public static final class OffsetFrameNodePredicate implements Predicate<FrameNode> {

    private final int _offset;

    public OffsetFrameNodePredicate( int offset ) {
      _offset = offset;
    }

    @Override
    public boolean evaluate( FrameNode frameNode ) {
      return frameNode.getOffset() == _offset;
    }
  }
}
