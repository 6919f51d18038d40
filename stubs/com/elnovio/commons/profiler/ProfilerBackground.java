// Stand-in for the platform profiler's background writer: one daemon thread that runs the profiler's tasks in order.
package com.elnovio.commons.profiler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProfilerBackground {
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "ProfilerBackground");
    thread.setDaemon(true);
    return thread;
  });

  /** Waits until the tasks handed to the background thread so far are done. */
  public static void flushExecutor() {
    try {
      EXECUTOR.submit(() -> { }).get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (ExecutionException e) {
      throw new IllegalStateException(e.getCause());
    }
  }
}
