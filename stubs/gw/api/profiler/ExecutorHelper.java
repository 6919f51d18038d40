// Stand-in for the platform's gw.api.profiler.ExecutorHelper: a named pool of daemon threads between enter() and exit().
package gw.api.profiler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ExecutorHelper {
  private final String _shutdownMessage;
  private final String _threadName;
  private final int _numThreads;
  private final ThreadLocal<Boolean> _inExecutor = ThreadLocal.withInitial(() -> false);
  private ExecutorService _executor;

  public ExecutorHelper(String shutdownMessage, String threadName, int numThreads) {
    _shutdownMessage = shutdownMessage;
    _threadName = threadName;
    _numThreads = numThreads;
  }

  public synchronized void enter() {
    if (_executor == null) {
      _executor = Executors.newFixedThreadPool(_numThreads, runnable -> {
        Thread thread = new Thread(() -> {
          _inExecutor.set(true);
          runnable.run();
        }, _threadName);
        thread.setDaemon(true);
        return thread;
      });
    }
  }

  public void exit() throws InterruptedException {
    ExecutorService executor;
    synchronized (this) {
      executor = _executor;
      _executor = null;
    }
    if (executor != null) {
      executor.shutdown();
      executor.awaitTermination(1, TimeUnit.MINUTES);
    }
  }

  public synchronized void execute(Runnable runnable) {
    if (_executor == null) {
      throw new IllegalStateException(_shutdownMessage);
    }
    _executor.execute(runnable);
  }

  public boolean isExecutingInExecutor() {
    return _inExecutor.get();
  }
}
