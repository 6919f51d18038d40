// Stand-in for the platform's creator of a work queue's work items.
package com.elnovio.pl.system.workqueue;

public interface WorkItemCreator {
}
