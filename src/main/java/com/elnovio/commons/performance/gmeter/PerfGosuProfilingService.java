/*
 * Reports each completed Gosu profiling measurement to PerfTiming.roundTrip as a round trip with
 * no branches.
 */
package com.elnovio.commons.performance.gmeter;

import gw.config.DefaultGosuProfilingService;

import java.util.Collections;

public class PerfGosuProfilingService extends DefaultGosuProfilingService {

    public void completed(long startTime, long endTime, String path, String location, int count, long waitTime) {
        // A count of 1 or less and a wait of 0 or less are both passed as -1; the elapsed time is
        // cast to int.
        PerfTiming.roundTrip(count <= 1 ? -1 : count,
                (int) (endTime - startTime),
                waitTime <= 0 ? -1 : waitTime,
                path,
                location,
                Collections.<String>emptyList(),
                false);
    }
}
