/*
 * Draws numbers uniformly from [rangeStart, rangeStart + rangeSize) for subclasses to turn into
 * values. Generate time and run time use the same draw. Constructors that leave them out fill in
 * host 0 of 1 and the global random source.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.random.GlobalRandomSource;

import java.util.Random;

public abstract class AbstractRandomNumberBasedSelector extends AbstractNumberBasedSelector {
    protected static final int USE_POOL_SIZE = -1;
    private final long _rangeStart;
    private final int _rangeSize;
    private final Random _random;

    protected AbstractRandomNumberBasedSelector(long rangeStart, int rangeSize, int dbSize) {
        this(rangeStart, rangeSize, dbSize, 0, 1);
    }

    protected AbstractRandomNumberBasedSelector(long rangeStart, int rangeSize, int dbSize, Random random) {
        this(rangeStart, rangeSize, dbSize, 0, 1, random);
    }

    protected AbstractRandomNumberBasedSelector(long rangeStart, int rangeSize, int dbSize, int loadHostNumber, int numLoadHosts) {
        this(rangeStart, rangeSize, dbSize, loadHostNumber, numLoadHosts, GlobalRandomSource.GW_RANDOM);
    }

    protected AbstractRandomNumberBasedSelector(long rangeStart, int rangeSize, int dbSize, int loadHostNumber, int numLoadHosts, Random random) {
        super(loadHostNumber, dbSize, numLoadHosts);

        this._rangeStart = rangeStart;
        // USE_POOL_SIZE makes the width getPoolSize(), which is at least 1. That overridable
        // method runs during construction, so an override must not rely on subclass fields.
        this._rangeSize = (rangeSize != USE_POOL_SIZE ? rangeSize : getPoolSize());

        _random = random;
    }

    protected long getNextNumberAtGenerateTime() {
        return getNextNumberAtRunTime();
    }

    protected long getNextNumberAtRunTime() {
        // nextInt needs a positive width. For example, start 100 and width 50 yield 100 through
        // 149.
        return _rangeStart + _random.nextInt(_rangeSize);
    }
}
