// Stand-in for the platform's tracker of the references to archived entities.
package com.elnovio.pl.domain.archiving;

public interface ArchiveReferenceTracker {
}
