/*
 * Sequential selector whose values start at 60000 and are formatted against the "1##-##-####" mask
 * with '0' as the fill character.
 */
package com.elnovio.testharness.datagen.perf;

public class PersonTaxIDSequentialSelector extends AbstractSequentialSelector {

    public static final int START_ID = 60000;
    private static final char FILL_CHAR = '0';

    public PersonTaxIDSequentialSelector(int dbSize) {
        super(START_ID, dbSize);
    }

    /**
     * This overload passes the load host number and host count on to the inherited selector, along
     * with the database size.
     */
    public PersonTaxIDSequentialSelector(int dbSize, int loadHostNumber, int numLoadHosts) {
        super(START_ID, dbSize, loadHostNumber, numLoadHosts);
    }

    protected String getUniqueValue(long index) {
        // The index is formatted through the inherited formatter using the mask returned by
        // getInputMask.
        return formatNumberAsString(index, getInputMask(), FILL_CHAR);
    }

    public double getPoolSizeFactor() {
        return 0.5;
    }

    public String getInputMask() {
        return "1##-##-####";
    }
}
