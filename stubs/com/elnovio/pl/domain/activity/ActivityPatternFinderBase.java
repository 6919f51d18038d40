// Stand-in for the platform's finder of activity patterns.
package com.elnovio.pl.domain.activity;

public interface ActivityPatternFinderBase {
}
