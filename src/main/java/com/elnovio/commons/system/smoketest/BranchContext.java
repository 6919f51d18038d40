/*
 * Tracks named timing context stacks for a performance run, creating one ContextStack per name on
 * first use and giving each the same IPerfActionContext. Branches are pushed and popped on the
 * stack named "BranchTime". On each round trip the current contents of that stack are passed to
 * PerfTiming, and then every stack created so far is told the request time.
 */
package com.elnovio.commons.system.smoketest;

import com.elnovio.commons.performance.gmeter.ContextStack;
import com.elnovio.commons.performance.gmeter.IPerfActionContext;
import com.elnovio.commons.performance.gmeter.PerfTiming;

import gw.lang.parser.ISymbol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BranchContext {
  public static final String BRANCH_CONTEXT_SEPARATOR = "#";
  
  private final IPerfActionContext _perfActionContext;    
  private final Map<String, ContextStack> _contextStacks = new HashMap<String, ContextStack>();
  /**
   * The counter starts at 1, so getAndIncrement hands out 1, 2, 3 and so on, atomically.
   */
  private AtomicInteger _nextBranchId =  new AtomicInteger( 1 );

  public BranchContext(IPerfActionContext perfActionContext) {
    _perfActionContext = perfActionContext;
  }

  public String pushBranch(Object branch) {      
    String contextName = getBranchName( branch );
    return getContextStack( "BranchTime" ).pushContext( contextName );
  }

  public String popBranch(Object branch) {
    String contextName = getBranchName( branch );      
    // The branch list is read before the pop happens, so it reflects the stack as it was before
    // this branch is popped.
    String branchNames = getBranchesAsString( BRANCH_CONTEXT_SEPARATOR );
    return getContextStack( "BranchTime" ).popContext( contextName, branchNames );
  }

  /**
   * Each name is followed by the separator, the last one included: branches a and b give "a#b#",
   * and no branches give an empty string.
   */
  private String getBranchesAsString( String sep ) {
    StringBuilder res = new StringBuilder();
    for( String b : getBranches() ) {
      res.append( b ).append( sep );
    }
    return res.toString();
  }

  public List<String> getRecentBranches() {
    return getContextStack( "BranchTime" ).getRecentContexts();
  }    
  
  public List<String> getBranches() {
    return getContextStack( "BranchTime" ).getContexts();
  }      

  public String pushContext(String contextName, String contextData) {
    return getContextStack(contextName).pushContext(contextData);
  }

  public String popContext(String contextName, String contextData, String contextLabel) {
    return getContextStack( contextName ).popContext( contextData, contextLabel );
  }

  public void handleRoundTrip(int loop, int reqTime, int waitTime, String location, String nextPage, boolean hadWriteTransaction) {
    PerfTiming.roundTrip(loop, reqTime, waitTime, location, nextPage, getBranches(), hadWriteTransaction);
    for (ContextStack stack : _contextStacks.values()) {
      stack.handleRoundTrip(reqTime);
    }
  }

  protected int getNextBranchId() {
    return _nextBranchId.getAndIncrement();
  }

  /**
   * Creates and stores the stack on the first request for a name, so later calls with that name
   * return the same instance and its state.
   */
  private ContextStack getContextStack( String contextName ) {
    ContextStack stack = _contextStacks.get( contextName );
    if( stack == null ) {
      stack = new ContextStack( _perfActionContext, contextName );
      _contextStacks.put( contextName, stack );
    }
    return stack;
  }
  
  /**
   * A null branch fails both instanceof checks and throws NullPointerException at toString.
   */
  public static String getBranchName( Object branch ) {
    if( branch instanceof ISymbol ) {
      ISymbol symbol = (ISymbol)branch;  
      return symbol.getDisplayName();    
    } else if( branch instanceof String ) {
      return (String)branch;
    }
    return branch.toString();    
  }  
}
