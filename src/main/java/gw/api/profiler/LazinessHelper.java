/*
 * Lazily creates one shared worker backed by ExecutorHelper and exposes task submission plus a
 * check for whether the current thread is that worker. getInstance creates it on first call, and
 * the constructor enters the executor. shutdownLazinessHelper exits it and clears the instance, so
 * a later getInstance builds a fresh worker.
 */
package gw.api.profiler;

final class LazinessHelper
{
  private static LazinessHelper INSTANCE;

  private final ExecutorHelper _executor;

  public static LazinessHelper getInstance()
  {
    if( INSTANCE == null )
    {
      INSTANCE = new LazinessHelper();
    }
    return INSTANCE;
  }

  public static void shutdownLazinessHelper() throws InterruptedException
  {
    if( INSTANCE != null )
    {
      INSTANCE.shutdown();
      INSTANCE = null;
    }
  }

  private LazinessHelper()
  {
    _executor = new ExecutorHelper( "laziness helper is shutting down", "LazinessHelper", 1 );
    _executor.enter();
  }

  private void shutdown() throws InterruptedException
  {
    _executor.exit();
  }

  public void execute( Runnable runnable )
  {
    _executor.execute( runnable );
  }

  public boolean isExecutingInThread()
  {
    return _executor.isExecutingInExecutor();
  }
}
