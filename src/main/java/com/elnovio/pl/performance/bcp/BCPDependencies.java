/*
 * Holds one process-wide OldObjectReplicator behind synchronized accessors; it stays null until
 * set.
 */
package com.elnovio.pl.performance.bcp;

public class BCPDependencies {

    private static OldObjectReplicator _oldObjectReplicator = null;

    public static synchronized OldObjectReplicator getOldObjectReplicator() {
        return _oldObjectReplicator;
    }

    public static synchronized void setOldObjectReplicator(OldObjectReplicator oor) { _oldObjectReplicator = oor; }

}
