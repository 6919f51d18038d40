/*
 * Generate-time numbers count up from startIndex through an atomic counter, so concurrent callers
 * each get a distinct number. Run-time numbers are drawn at random from the first poolSize numbers
 * of that sequence.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.random.GlobalRandomSource;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractSequentialSelector extends AbstractNumberBasedSelector {
    private final int _startIndex;
    private AtomicInteger _uniquenessCntr;
    private final Random _random;

    protected AbstractSequentialSelector(int startIndex, int dbSize) {
        this(startIndex, dbSize,0,1);
    }

    protected AbstractSequentialSelector(int startIndex, int dbSize, int loadHostNumber, int numLoadHosts) {
        super(loadHostNumber, dbSize, numLoadHosts);
        this._startIndex = startIndex;
        _uniquenessCntr = new AtomicInteger(startIndex);
        _random = GlobalRandomSource.GW_RANDOM;
    }

    protected long getNextNumberAtGenerateTime() {
        return _uniquenessCntr.getAndIncrement();
    }

    protected long getNextNumberAtRunTime() {
        // With startIndex 1000 and a pool size of 100, this yields 1000 through 1099.
        return _startIndex + _random.nextInt(getPoolSize());
    }
}
