/*
 * Abstract analyzer that reports the top profiler frames, writing one frame name per line. Both
 * constructors hand FindTopItemsAnalyzer lazily resolved Gosu types for ProfilerFrame and
 * List<ProfilerFrame>, together with a count and a percent flag. The one-argument form fixes the
 * flag to false. performAndWriteAnalysis prints the subclass's title between double asterisks,
 * then each analyzed frame's tag name, then a blank line. The static block calls Bootstrap.init
 * when the class initializes.
 */
package gw.api.profiler;

import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

@SuppressWarnings("javadoc")
public abstract class FindTopFramesAnalyzer extends FindTopItemsAnalyzer<ProfilerFrame, List<ProfilerFrame>> implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  /**
   * Passed as a method reference to LazyTypeResolver, so the type is looked up in the default
   * module only when the resolver is asked for it.
   */
  private static IType profilerFrameType() {
    IType result;
    result = TypeSystem.getByFullName( "gw.api.profiler.ProfilerFrame", "_default_" );
    
    return result;
  }
  
  private static IType frameListType() {
    IType result;

    // The raw List type is parameterized with ProfilerFrame, giving List<ProfilerFrame> as the
    // result type of the analysis.
    result = TypeSystem.getByFullName( "java.util.List", "_default_" );
    
    IType parameterType = TypeSystem.getByFullName( "gw.api.profiler.ProfilerFrame", "_default_" );
    result = result.getParameterizedType( new IType[]{ parameterType } );
    
    return result;

  }
  
  public FindTopFramesAnalyzer(int count) {
    super( 
      new LazyTypeResolver( FindTopFramesAnalyzer::profilerFrameType ), 
      new LazyTypeResolver( FindTopFramesAnalyzer::frameListType ), 
      count, 
      false
    );
  }
  
  /**
   * Same lookup as profilerFrameType, used by the two-argument constructor through its own
   * resolver.
   */
  private static IType profilerFrameType2() {
    IType result;
    result = TypeSystem.getByFullName( "gw.api.profiler.ProfilerFrame", "_default_" );
    
    return result;
  }
  
  private static IType frameListType2() {
    IType result;

    result = TypeSystem.getByFullName( "java.util.List", "_default_" );
    
    IType parameterType = TypeSystem.getByFullName( "gw.api.profiler.ProfilerFrame", "_default_" );
    result = result.getParameterizedType( new IType[]{ parameterType } );
    
    return result;

  }
  
  public FindTopFramesAnalyzer(int count, boolean percent) {
    super( 
      new LazyTypeResolver( FindTopFramesAnalyzer::profilerFrameType2 ), 
      new LazyTypeResolver( FindTopFramesAnalyzer::frameListType2 ), 
      count, 
      percent
    );
  }

  public abstract String getReportTitle();
  
  @Override
  public void performAndWriteAnalysis( ProfilerDataSource profilerData, PrintWriter writer ) {
    writer.println( "**" + getReportTitle() + "**" );

    List topFrames = analyze( profilerData );
    Iterator iterator;
    // If makeIterator returns null, the loop is skipped and only the title and the trailing blank
    // line are written.
    iterator = ForEachStatementTransformer.makeIterator( topFrames, true );

    Object object = null;
    
    if ( iterator != null ) {
      while ( iterator.hasNext() ) {
        object = iterator.next();
        
        ProfilerFrame frame = (ProfilerFrame)object;
        
        ProfilerTag tag;
        // A null frame gives a null tag, and a null tag gives a null name. PrintWriter then prints
        // the text "null" for that line.
        tag = (frame == null) 
          ? (ProfilerTag)null
          : frame.getTag();
        
        String frameName;
        // getName is found on the ProfilerTagBase class and invoked with no arguments on the tag.
        frameName = (tag == null)
          ? null
          : (String)GosuRuntimeMethods.invokeMethod( GosuRuntimeMethods.lookUpClass( "Lgw/api/profiler/ProfilerTagBase;"), "getName",
            new Class[]{ }, tag, new Object[] { } );

        writer.println( frameName );
      }
    }
    writer.println();
  }

  @Override
  public IType getIntrinsicType() {
    // Reports the runtime Gosu type of this instance, as IGosuClassObject requires.
    return GosuRuntimeMethods.getType(this);
  }
}
