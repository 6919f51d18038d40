package com.elnovio.testharness;

import gw.pl.util.MemoryUsage;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;

/**
 * Runs on a daemon Timer thread every minute; a counter of consecutive low-memory readings decides
 * when to terminate the JVM.
 */
public final class MemoryWatchdogThread extends TimerTask implements Runnable {

    private static final String THREAD_NAME = "MemoryWatchdogThread";
    private static final long AVAILABLE_MEMORY_THRESHOLD_MB = 50L;
    private static final String FORMATTED_AVAILABLE_MEMORY_THRESHOLD = AVAILABLE_MEMORY_THRESHOLD_MB + "MB";
    /**
     * 50 MB expressed in bytes: 50 * 1024 * 1024 = 52,428,800, compared against the computed
     * available heap.
     */
    private static final long AVAILABLE_MEMORY_THRESHOLD = AVAILABLE_MEMORY_THRESHOLD_MB * 1024L * 1024L;
    private static final long AVAILABLE_MEMORY_CHECK_INTERVAL_MS = 60000L;
    private static final int MAX_CONSECUTIVE_TIMES_BELOW_AVAILABLE_MEMORY_THRESHOLD = 3;

    private final Logger _logger;
    private int _consecutiveTimesBelowAvailableMemoryThreshold;

    private static Timer _timer;

    private MemoryWatchdogThread(Logger logger) {
        _logger = logger;
        _consecutiveTimesBelowAvailableMemoryThreshold = 0;
    }

    @Override
    public void run() {
        Thread.currentThread().setName(THREAD_NAME);

        // Kill the suite if available memory is below AVAILABLE_MEMORY_THRESHOLD
        // "3 times in a row" the next 3 minutes (in view of AVAILABLE_MEMORY_CHECK_INTERVAL_MS==60000ms).
        if (availableMemoryIsBelowThreshold()) {
            // The counter is only touched from the single Timer thread, so no synchronization is
            // needed on it.
            _consecutiveTimesBelowAvailableMemoryThreshold++;
            if (_consecutiveTimesBelowAvailableMemoryThreshold < MAX_CONSECUTIVE_TIMES_BELOW_AVAILABLE_MEMORY_THRESHOLD) {
                _logger.warn("Available memory is less than " + FORMATTED_AVAILABLE_MEMORY_THRESHOLD + "; the suite will be killed if available memory below that limit is detected "
                    + (MAX_CONSECUTIVE_TIMES_BELOW_AVAILABLE_MEMORY_THRESHOLD - _consecutiveTimesBelowAvailableMemoryThreshold) + " more time(s).");
                MemoryUsage.printMemoryUsage(_logger);
            }
            else {
                _logger.error("Killing the suite because available memory was consistently below " + FORMATTED_AVAILABLE_MEMORY_THRESHOLD + ".");
                MemoryUsage.printMemoryUsage(_logger);
                // Exits the whole JVM, not just the current test, after the third consecutive low
                // reading (about three minutes at the one-minute interval).
                System.exit(1);
            }
        }
        else {
            // Any reading above the threshold resets the streak, so only uninterrupted low
            // readings lead to exit.
            _consecutiveTimesBelowAvailableMemoryThreshold = 0;
        }
    }

    /**
     * Returns <code>true</code> if the available heap memory is less than {@link #AVAILABLE_MEMORY_THRESHOLD},
     * <code>false</code> otherwise.
     *
     * Note: The available heap memory is the maximum heap size minus the allocated memory that is in use.
     * This method will attempt to garbage collect first to determine the current free memory.
     */
    private boolean availableMemoryIsBelowThreshold() {
        System.gc();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long usedMemory = totalMemory - freeMemory;
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Headroom counts heap the JVM may still grow into, e.g. max 1024 MB, total 512 MB, free
        // 100 MB gives 1024 - 412 = 612 MB available.
        long availableMemory = maxMemory - usedMemory;

        return availableMemory < AVAILABLE_MEMORY_THRESHOLD;
    }

    /**
     * Synchronized so concurrent callers cannot create two timers; later calls only log a warning.
     */
    static synchronized void start(Logger logger) {

        if (_timer != null) {
            logger.warn(THREAD_NAME + " has already been started.");
            return;
        }

        logger.info("Starting " + THREAD_NAME);
        // Daemon timer so the watchdog never keeps the JVM alive after the suite ends.
        _timer = new Timer(true);
        // First check runs immediately (delay 0), then every 60000 ms.
        _timer.schedule(new MemoryWatchdogThread(logger), 0L, AVAILABLE_MEMORY_CHECK_INTERVAL_MS);
    }
}
