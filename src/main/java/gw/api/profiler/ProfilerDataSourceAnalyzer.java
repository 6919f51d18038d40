package gw.api.profiler;

import gw.lang.reflect.gs.IGosuClassObject;

import java.io.PrintWriter;

import manifold.internal.runtime.Bootstrap;

/**
* Interface that clients of analyzer engine should implement in order to perform custom analysis of profiler data.
*/
public interface ProfilerDataSourceAnalyzer extends IGosuClassObject
{
  // Initializes the manifold runtime when the interface is loaded
  boolean begin$ = begin$();

  /**
   * Always returns true; the value exists only to trigger the initialization.
   */
  static boolean begin$()
  {
    Bootstrap.init();
    return true;
  }

  /** Executes analysis on the given data source and writes result in the analysis writer */
  void performAndWriteAnalysis( final ProfilerDataSource profilerDataSource, final PrintWriter analysisWriter );
}
