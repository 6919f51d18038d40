// Stand-in for the platform's assignment engine, which assigns activities and other assignables to users and groups.
package com.elnovio.pl.domain.assignment;

public interface AssignmentEngine {
}
