package com.elnovio.testharness.datagen.perf;

import com.elnovio.commons.performance.gmeter.AbstractPerfRepository;
import com.elnovio.testharness.datagen.EntityPropertyInfoSelector;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * A base class that can be used to share common code between selectors that produce unique definite numbers
 * and then use those numbers to get a specific value.
 */
public abstract class AbstractNumberBasedSelector extends AbstractPerfRepository implements EntityPropertyInfoSelector {

    /**
     * The argument order differs from the parent constructor, which takes dbSize first; keep the
     * swap when editing.
     */
    public AbstractNumberBasedSelector(int loadHostNumber, int dbSize, int numLoadHosts) {
        super(dbSize, loadHostNumber, numLoadHosts);
    }

    /**
     * Converts a unique number into the value to be returned.
     */
    protected abstract String getUniqueValue(long number);

    /**
     * Get the next number for the datagen of a delta dataset
     */
    protected abstract long getNextNumberAtGenerateTime();

    protected abstract long getNextNumberAtRunTime();

    @Override
    public final Object getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
        // Data generation draws from the generate-time sequence, while getPerfValue draws from the
        // run-time one, so the two can produce different numbers.
        return getUniqueValue(getNextNumberAtGenerateTime());
    }

    public double getPoolSizeFactor() {
        return 1.0;
    }

    public int getPoolSize() {
        // Never below 1, so a nextInt(poolSize) bound stays positive; for example dbSize 3 with
        // factor 0.25 gives round(0.75) = 1, and dbSize 1 with factor 0.25 rounds to 0 and is
        // raised to 1.
        return Math.max(1, (int) Math.round(getDBSize() * getPoolSizeFactor()));
    }

    public final Object getPerfValue() {
        return getUniqueValue(getNextNumberAtRunTime());
    }

    /**
     * @param number    the number of the value to be retrieved.
     * @param inputMask the pattern of the value to be returned. # represents replacable characters in the string
     * @param fillChar  the character to be put in any remaining space is inputMask if the number is smaller than the
     *                  mask. Most often '0'
     */
    protected static String formatNumberAsString(long number, String inputMask, char fillChar) {
        // A negative number puts '-' into the mask like any digit.
        String numberString = Long.toString(number);
        int numberIndex = numberString.length() - 1;

        StringBuilder buffer = new StringBuilder(inputMask);

        //go from right to left converting the input mask. any character that is not '#' is unchanged
        for (int i = buffer.length() - 1; i >= 0; i--) {
            if (buffer.charAt(i) == '#') {
                //if there is a character available in the given number put it in the mask
                if (numberIndex >= 0) {
                    buffer.setCharAt(i, numberString.charAt(numberIndex--));
                } else {
                    //no number input available, fill in remaining slotes with the fillChar
                    buffer.setCharAt(i, fillChar);
                }
            }
        }

        //if any nubmer components are left, it means we did not have a large enough input mask to store it all
        if (numberIndex >= 0) {
            throw new IllegalArgumentException("Number " + number + " is too large to fit in given input mask: " + inputMask);
        }

        return buffer.toString();
    }
}
