// Stand-in for the platform's finder of the targets a work queue writer makes work items for.
package com.elnovio.pl.system.workqueue;

public interface WorkQueueTargetFinder {
}
